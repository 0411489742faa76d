package unnamed

/**
 * One tab of the home video feed. type is the feed type sent to queryNoteVideoIdList
 * (1 = followed authors, 2 = recommended, 3 = nearby). Special and locked tabs never fetch;
 * a mall-only tab keeps only mall videos.
 */
data class TabConfig(
    val label: String,
    val type: Int,
    val isSpecial: Boolean = false,
    val isLocked: Boolean = false,
    val mallOnly: Boolean = false,
)

object TabConfigs {
    val all = listOf(
        TabConfig(label = "关注", type = 1),
        TabConfig(label = "推荐", type = 2),
        TabConfig(label = "同城", type = 3),
    )

    fun tabs(): List<TabConfig> = all
}
