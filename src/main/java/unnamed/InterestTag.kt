/*
 * Value type for one interest tag and its bubble display settings.
 */
package unnamed

data class InterestTag(
    val id: Int,
    val name: String,
    val imageUrl: String?,
    val type: BubbleContentType,
    val size: BubbleSize,
    val colorHex: Long?
)
