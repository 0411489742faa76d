/*
 * Renders one row of the blogger list by index: the blogger at that position goes to
 * SearchBloggerItem, follow events pass through with their position and followed flag, and a tap
 * reports the blogger's userId.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.renlavo.xer.data.model.SearchBlogger

// 搜索页博主列表项渲染器：按下标取出 SearchBlogger 并渲染 SearchBloggerItem
class SearchBloggerItemRenderer(
    private val bloggers: List<SearchBlogger>,
    private val onFollow: (Int, Boolean) -> Unit,
    private val onBloggerClick: (Int) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie inside bloggers; List.get throws otherwise.
        val blogger = bloggers[index]
        SearchBloggerItem(
            blogger = blogger,
            onFollow = { position: Int, followed: Boolean -> onFollow(position, followed) },
            onClick = { onBloggerClick(blogger.userId) }
        )
    }
}
