/*
 * Immutable value grouping a comment id, user name and three nullable ids.
 */
package unnamed

data class ReplyTarget(
    val commentId: String,
    val userName: String,
    val userId: Int?,
    val levelTwoCommentId: Int?,
    val orderId: Int?,
)
