/*
 * Renders the comment at one index of the list and routes its like and reply taps back to the
 * caller's handlers and state.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.renlavo.xer.data.model.Comment

class CommentListItems(
    private val comments: List<Comment>,
    private val onLike: (String, Boolean) -> Unit,
    private val replyingTo: MutableState<Comment?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within comments, or the list lookup throws.
        val comment = comments[index]
        // Passes the liked state held by the comment at render time.
        val onLikeClicked: () -> Unit = { onLike(comment.id, comment.isLiked) }
        // Wired to the reply button: it stores this comment in replyingTo.
        val toggleLike: () -> Unit = { replyingTo.value = comment }
        CommentItem(
            comment = comment,
            onLikeClick = onLikeClicked,
            onReplyClick = toggleLike
        )
    }
}
