/*
 * Renders one topic cell of a staggered grid by index, sending the post's topicId to onTopicClick
 * when it is tapped.
 */
package unnamed

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.renlavo.xer.data.model.ForumPost

// 搜索话题网格项渲染器：按下标取出 ForumPost 并渲染 SearchTopicItem
class SearchTopicItemRenderer(
    private val posts: List<ForumPost>,
    private val onTopicClick: (Int) -> Unit
) : @Composable (LazyStaggeredGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyStaggeredGridItemScope, index: Int) {
        // Throws if index is outside posts, as any List.get does.
        val post = posts[index]
        SearchTopicItem(post = post, onClick = { onTopicClick(posts[index].topicId) })
    }
}
