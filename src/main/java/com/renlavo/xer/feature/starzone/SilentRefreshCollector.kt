/*
 * Applies a background re-fetch of the note detail to the UI state without touching isLoading or
 * error. Success updates the detail, collect, like and follow fields the same way the main detail
 * load does. Loading is ignored, and Error is only logged, so a failed refresh leaves the
 * displayed note as it was.
 */
package com.renlavo.xer.feature.starzone

import kotlinx.coroutines.flow.FlowCollector
import com.renlavo.xer.core.network.ApiResult
import com.renlavo.xer.data.model.NoteDetailResponse

/**
 * 静默刷新收集器
 */
class SilentRefreshCollector(
    private val viewModel: NoteDetailViewModel
) : FlowCollector<ApiResult<NoteDetailResponse>> {

    private suspend fun handleSilentRefreshResult(result: ApiResult<NoteDetailResponse>) {
        when (result) {
                    is ApiResult.Success -> {
                        val data = result.data
                        // 作者 ID：优先 userMap.userId，否则使用笔记的 createBy
                        val authorId = (data.userMap?.userId ?: data.forumNoteMap?.createBy)?.toString()
                        val followMap = viewModel.followStateManager.flags.value
                        // Follow flags from the shared manager override data.follow, which is used
                        // only when the author has no entry.
                        val resolvedFollowing = authorId?.let { followMap[it] } ?: (data.follow > 0)
                        val resolvedLikeCount = viewModel.resolveVideoLikeCount(data)
                        // commentTotal is not updated here, so it keeps the value set by the
                        // previous load.
                        viewModel._uiState.value = viewModel._uiState.value.copy(
                            noteDetail = data,
                            isCollected = data.forumNoteMap?.collect == 1,
                            collectCount = data.ccsTotalityMap?.collectTotality ?: 0,
                            isLiked = (data.forumNoteMap?.likes ?: 0) > 0,
                            likeCount = resolvedLikeCount,
                            isFollowing = resolvedFollowing
                        )
                        if (data.forumNoteMap?.publishType == 2) {
                            // Stats reload for the currentNoteId read at the moment the result
                            // arrives.
                            viewModel.loadVideoStats(viewModel.currentNoteId)
                        }
                    }
                    is ApiResult.Loading -> { /* silent, no loading indicator */ }
                    is ApiResult.Error -> {
                        android.util.Log.e("NoteDetailVM", "Silent refresh failed: ${result.message}")
                    }
                }
    }

    override suspend fun emit(value: ApiResult<NoteDetailResponse>) {
        handleSilentRefreshResult(value)
    }
}
