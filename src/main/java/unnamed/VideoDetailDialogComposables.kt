/*
 * Supplies composable lambdas for a video detail dialog's comment list, built once and shared
 * through the companion instance so the same function objects are reused.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class VideoDetailDialogComposables {
    /**
     * Receives the item index as its Int argument but ignores it, so every placeholder row is
     * identical.
     */
    val commentSkeletonItemLambda: @Composable LazyItemScope.(Int) -> Unit = { CommentSkeletonItem() }
    /**
     * With no index parameter it matches a single lazy item's content; the 40 dp vertical padding
     * spaces the empty message away from its neighbours.
     */
    val emptyCommentsLambda: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 40.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "暂无评论，快来抢沙发~",
                color = Color(0xFF999999),
                fontSize = 14.sp
            )
        }
    }

    companion object {
        val instance = VideoDetailDialogComposables()
    }
}
