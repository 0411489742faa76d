/*
 * Maps each note-detail load result onto NoteDetailViewModel's UI state: Loading shows the
 * spinner, Success fills the detail, collect, like, follow and comment fields, and Error stores
 * the message. It writes the view model's _uiState directly and reads its follow flags, and it is
 * passed to a Flow's collect so that each emitted result goes through emit.
 */
package com.renlavo.xer.feature.starzone

import kotlinx.coroutines.flow.FlowCollector
import android.util.Log
import com.renlavo.xer.core.network.ApiResult
import com.renlavo.xer.data.model.NoteDetailResponse

/**
 * 详情结果收集器
 */
class DetailResultCollector(
    private val viewModel: NoteDetailViewModel,
    private val statsNoteId: Int
) : FlowCollector<ApiResult<NoteDetailResponse>> {

    private suspend fun handleDetailResult(result: ApiResult<NoteDetailResponse>) {
        when (result) {
                    is ApiResult.Loading -> {
                        viewModel._uiState.value = viewModel._uiState.value.copy(isLoading = true)
                    }
                    is ApiResult.Success -> {
                        Log.d("NoteDetailVM", "Loaded note detail: ${result.data}")
                        val data = result.data
                        // 作者 ID：优先 userMap.userId，否则使用笔记的 createBy
                        val authorId = (data.userMap?.userId ?: data.forumNoteMap?.createBy)?.toString()
                        val followMap = viewModel.followStateManager.flags.value
                        // A follow flag already held for the author overrides the server's follow
                        // field. With authorId "42" mapped to false and follow = 1, isFollowing is
                        // false. With no map entry or no author id, it falls back to follow > 0.
                        val resolvedFollowing = authorId?.let { followMap[it] } ?: (data.follow > 0)
                        val resolvedLikeCount = viewModel.resolveVideoLikeCount(data)
                        // copy keeps the unrelated fields. Only collect == 1 counts as collected,
                        // and missing totals default to 0.
                        viewModel._uiState.value = viewModel._uiState.value.copy(
                            noteDetail = data, isLoading = false, error = null,
                            isCollected = data.forumNoteMap?.collect == 1,
                            collectCount = data.ccsTotalityMap?.collectTotality ?: 0,
                            isLiked = (data.forumNoteMap?.likes ?: 0) > 0,
                            likeCount = resolvedLikeCount,
                            isFollowing = resolvedFollowing,
                            commentTotal = data.ccsTotalityMap?.commentTotality ?: 0
                        )

                        // Load video stats if this is a video note
                        if (data.forumNoteMap?.publishType == 2) {
                            // Stats are fetched for the statsNoteId given at construction, not for
                            // the view model's currentNoteId.
                            viewModel.loadVideoStats(statsNoteId)
                        }
                    }
                    is ApiResult.Error -> {
                        android.util.Log.e("NoteDetailVM", "Error loading note: ${result.message}")
                        // Error clears isLoading but leaves any previously shown noteDetail in
                        // place.
                        viewModel._uiState.value = viewModel._uiState.value.copy(isLoading = false, error = result.message)
                    }
                }
    }

    override suspend fun emit(value: ApiResult<NoteDetailResponse>) {
        handleDetailResult(value)
    }
}
