/*
 * Renders the footer item of a staggered grid of posts from two flags fixed at construction;
 * invoke puts at most one child in a centred, full-width box, laid out like the blogger footer
 * apart from its padding.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 搜索页帖子网格底部脚标：加载中显示进度圈，没有更多时显示提示文字
class PostListFooter(
    private val isLoading: Boolean,
    private val hasMore: Boolean
) : @Composable (LazyStaggeredGridItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyStaggeredGridItemScope) {
        // 16dp above and below gives a minimum height of 32dp when no child is drawn.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            // isLoading is checked before hasMore, so the spinner takes priority over the end
            // message; when not loading and more pages remain, nothing is drawn.
            when {
                isLoading -> CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = Color(0xFFFF4081),
                    strokeWidth = 2.dp
                )
                !hasMore -> Text(
                    "\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86",
                    color = Color(0xFFCCCCCC),
                    fontSize = 12.sp
                )
            }
        }
    }
}
