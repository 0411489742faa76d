/*
 * Applies one feed request's result to the tab at safeIndex. On success it filters, merges and
 * caches the page, then pushes it into the visible UI state only when that tab is selected;
 * otherwise it updates just the preview covers. The caller supplies the page number, the refresh
 * flag and the list already held for the tab, so this class only merges the result into the paging
 * state. Errors are stored on the tab, and they reach the UI state and a toast only for the
 * selected tab.
 */
package com.renlavo.xer.feature.video

import android.util.Log
import com.renlavo.xer.core.network.ApiResult
import unnamed.PagerInfo
import unnamed.TabConfig
import unnamed.VideoInfo
import unnamed.VideoUiState

/**
 * Processes feed API responses for a specific tab.
 *
 * On success, filters data if [TabConfig.mallOnly] is true, computes pagination state,
 * updates the per-tab cache, and applies results to the UI state when the tab is selected.
 * On error, sets error state for the target tab.
 */
internal class LoadFeedTabAction(
    private val safeIndex: Int,
    private val tab: TabConfig,
    private val isRefresh: Boolean,
    private val existingList: List<VideoInfo>,
    private val model: VideoViewModel,
    private val page: Int,
) {
    /**
     * Builds a new PagerInfo and ignores the previous tab value, so any loading flag or earlier
     * error is cleared.
     */
    private fun withTabData(list: List<VideoInfo>, page: Int, isLastPage: Boolean, tab: PagerInfo) = PagerInfo(
        videos = list, page = page, endReached = isLastPage, isLoading = false, error = null,
    )
    private fun withFeedLoaded(list: List<VideoInfo>, page: Int, isLastPage: Boolean, map: Map<Int, String>, state: VideoUiState) = state.copy(
        isLoading = false, isLoadingMore = false, videos = list, error = null,
        page = page, endReached = isLastPage, tabPreviewCovers = map,
    )
    private fun withPreviewMap(map: Map<Int, String>, state: VideoUiState) = state.copy(tabPreviewCovers = map)
    private fun withTabError(message: String, tab: PagerInfo) = tab.copy(isLoading = false, error = message)
    private fun withFeedError(message: String, state: VideoUiState) = state.copy(isLoading = false, isLoadingMore = false, error = message)

    /** Processes the API result and updates UI state accordingly. */
    suspend operator fun invoke(result: ApiResult<List<VideoInfo>>) {
        when (result) {
            is ApiResult.Loading -> {}
            is ApiResult.Success -> {
                val rawList = result.data
                Log.d("VideoViewModel", "loadFeedForTab SUCCESS: tabIndex=$safeIndex, type=${tab.type}, rawListSize=${rawList.size}")

                val filteredList = if (tab.mallOnly) rawList.filter { it.isMall } else rawList
                Log.d("VideoViewModel", "loadFeedForTab FILTERED: newListSize=${filteredList.size}, mallOnly=${tab.mallOnly}")

                // A refresh discards existingList; otherwise the new page is appended after it.
                val newList = if (isRefresh) filteredList else existingList + filteredList
                // The end of paging is judged from the unfiltered size, so a page of 10 raw items
                // with only 3 mall items still allows another load, while a page of 7 raw items
                // marks the end.
                val isLastPage = rawList.isEmpty() || rawList.size < 10
                val newPreviewMap = model.buildPreviewMap(safeIndex, newList)

                model.updateTabFeedData(safeIndex) { withTabData(newList, page, isLastPage, it) }

                if (safeIndex == model.uiState.value.selectedTab) {
                    model.setState { withFeedLoaded(newList, page, isLastPage, newPreviewMap, it) }
                } else if (newPreviewMap !== model.uiState.value.tabPreviewCovers) {
                    model.setState { withPreviewMap(newPreviewMap, it) }
                }
            }
            is ApiResult.Error -> {
                model.updateTabFeedData(safeIndex) { withTabError(result.message, it) }
                if (safeIndex == model.uiState.value.selectedTab) {
                    model.setState { withFeedError(result.message, it) }
                    model.setEffect(VideoEffect.ShowToast(result.message))
                }
            }
        }
    }
}
