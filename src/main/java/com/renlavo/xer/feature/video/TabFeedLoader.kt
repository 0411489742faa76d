/*
 * Applies the result of one tab's video fetch to the screen state. A success filters the videos
 * for mall-only tabs, builds the preview map, and resets that tab's pager to page 1 with the
 * filtered items. It writes the preview covers only if the map changed. Both success and error
 * remove the tab index from prefetchingTabs.
 */
package com.renlavo.xer.feature.video

import com.renlavo.xer.core.network.ApiResult

import unnamed.PagerInfo
import unnamed.TabConfig
import unnamed.VideoInfo
import unnamed.VideoUiState

/**
 * 处理 Tab 视频列表的 API 结果，将结果写入 UI 状态。
 * 依赖 [VideoViewModel.buildPreviewMap]、[VideoViewModel.updateTabFeedData]、[VideoViewModel.prefetchingTabs]；
 * 对 UI 状态的写入通过 [VideoViewModel.setState]。
 */
internal class TabFeedLoader(
    private val model: VideoViewModel,
    private val tab: TabConfig,
    private val safeIndex: Int
) {
    /**
     * 处理 starZoneRepository 返回的 API 结果（成功/错误分支）。
     */
    suspend operator fun invoke(apiResult: ApiResult<List<VideoInfo>>) {
        when (apiResult) {
            is ApiResult.Success -> {
                val videos = apiResult.data
                val filteredList = if (tab.mallOnly) videos.filter { it.isMall } else videos
                val newPreviews = model.buildPreviewMap(safeIndex, filteredList)
                // 分页：每页10条，如果返回的数据少于10条，说明已经是最后一页，没有更多数据了
                val noMoreData = videos.isEmpty() || videos.size < 10
                model.updateTabFeedData(safeIndex) { cur -> cur.toPageState(filteredList, noMoreData) }
                // This is an identity check, so the state write is skipped only when
                // buildPreviewMap returned the same map instance.
                if (newPreviews !== model.uiState.value.tabPreviewCovers) {
                    model.setState { it.withPreviewMap(newPreviews) }
                }
                // Removing the index lets this tab be fetched again.
                model.prefetchingTabs.remove(safeIndex)
            }
            is ApiResult.Error -> {
                model.prefetchingTabs.remove(safeIndex)
            }
            is ApiResult.Loading -> Unit
        }
    }

    companion object {
        private fun VideoUiState.withPreviewMap(newPreviews: Map<Int, String>): VideoUiState =
            copy(tabPreviewCovers = newPreviews)

        /**
         * The current pager state is ignored: the result is always page 1 with the given items and
         * noMoreData, plus the fixed false and null.
         */
        private fun PagerInfo.toPageState(items: List<VideoInfo>, noMoreData: Boolean): PagerInfo =
            PagerInfo(items, 1, noMoreData, false, null)
    }
}
