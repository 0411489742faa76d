/*
 * Collects end-of-grid signals for post results and calls the current load-more callback when the
 * checks below allow it.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import androidx.compose.runtime.State

// 搜索帖子加载更多：收到 true 且还有更多、当前未在加载时触发
class PostLoadMoreTrigger(
    private val hasMore: State<Boolean>,
    private val isLoading: State<Boolean>,
    private val onLoadMore: State<() -> Unit>
) : FlowCollector<Boolean> {
    override suspend fun emit(reachedEnd: Boolean) {
        // Values are read at emission time, so a true that arrives during a load is dropped, not
        // queued.
        if (reachedEnd && hasMore.value && !isLoading.value) {
            onLoadMore.value.invoke()
        }
    }
}
