/*
 * Immutable value holding an identifier and an x, y position pair.
 */
package unnamed

data class LikeAnimationState(
    val id: String,
    val x: Float,
    val y: Float
)
