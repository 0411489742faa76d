/*
 * Receives scroll positions and, near the bottom, asks the view model for the next page of the
 * list shown by the selected tab. counterState picks the list: 0 notes, 2 collections, 3 comments,
 * 4 likes; any other value loads nothing. Each list loads only when it reports more pages and
 * neither its loading nor loading-more flag is set, so repeated emissions during a load don't
 * start another request.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

internal class MineScreenCollector(
    private val scrollState: androidx.compose.foundation.ScrollState,
    private val viewModel: com.renlavo.xer.ui.MineViewModel,
    private val counterState: androidx.compose.runtime.MutableIntState,
    private val noteHasMoreState: androidx.compose.runtime.State<Boolean>,
    private val noteLoadingState: androidx.compose.runtime.State<Boolean>,
    private val noteLoadingMoreState: androidx.compose.runtime.State<Boolean>,
    private val collectHasMoreState: androidx.compose.runtime.State<Boolean>,
    private val collectLoadingState: androidx.compose.runtime.State<Boolean>,
    private val collectLoadingMoreState: androidx.compose.runtime.State<Boolean>,
    private val collectTabState: androidx.compose.runtime.MutableIntState,
    private val commentHasMoreState: androidx.compose.runtime.State<Boolean>,
    private val commentLoadingState: androidx.compose.runtime.State<Boolean>,
    private val commentLoadingMoreState: androidx.compose.runtime.State<Boolean>,
    private val likeHasMoreState: androidx.compose.runtime.State<Boolean>,
    private val likeLoadingState: androidx.compose.runtime.State<Boolean>,
    private val likeLoadingMoreState: androidx.compose.runtime.State<Boolean>
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        // Triggers within 500 of the end: with maxValue 3000, a value of 2500 loads and 2499 does
        // not. Zero values are skipped, so unscrollable content never triggers a load.
        if (value > 0 &&
            scrollState.maxValue > 0 &&
            value >= scrollState.maxValue - 500
        ) {
            if (counterState.intValue == 0 && noteHasMoreState.value && !noteLoadingState.value && !noteLoadingMoreState.value) {
                viewModel.loadMyNoteList(false)
            } else if (counterState.intValue == 2 && collectHasMoreState.value && !collectLoadingState.value && !collectLoadingMoreState.value && collectTabState.intValue != 2) {
                viewModel.loadCollectList(false)
            } else if (counterState.intValue == 3 && commentHasMoreState.value && !commentLoadingState.value && !commentLoadingMoreState.value) {
                viewModel.loadMyCommentList(false)
            } else if (counterState.intValue == 4 && likeHasMoreState.value && !likeLoadingState.value && !likeLoadingMoreState.value) {
                viewModel.loadMyLikeList(false)
            }
        }
    }
}
