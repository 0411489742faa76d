/*
 * Sends a reply under a first-level comment and updates the video screen state when it succeeds.
 * The numeric video id is checked first, then the repository call is made. On success the reply
 * counters are raised locally, the replies under that comment are reloaded, and the video's own
 * comment count is raised. On error only a toast and a log entry are produced.
 */
package com.renlavo.xer.feature.video

import android.util.Log

import com.renlavo.xer.core.network.ApiResult

import kotlinx.coroutines.CoroutineScope

import unnamed.VideoInfo
import unnamed.VideoUiState

/**
 * 发送二级评论（回复）：调用星域 addLevelTwoComment，成功后刷新该评论下的二级评论列表、评论总数并更新列表中该评论的 replyCount。
 * 依赖 [VideoViewModel] 的 starZoneRepository；对 UI 状态的写入通过 [VideoViewModel.setState]、[VideoViewModel.updateVideoState]。
 */
internal class CommentReplySender(
    private val model: VideoViewModel,
    private val videoId: String,
    private val commentId: Int,
    private val content: String,
    private val replyToUserId: Int?
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // A non-numeric id stops here, before any network call.
        val videoIdInt = videoId.toIntOrNull()
        if (videoIdInt == null) {
            model.setEffect(VideoEffect.ShowToast("无效的视频ID"))
            return
        }

        when (val apiResult = model.starZoneRepository.addLevelTwoComment(videoIdInt, commentId, content, replyToUserId)) {
            is ApiResult.Success -> {
                model.setEffect(VideoEffect.ShowToast("回复成功"))
                // The counters change at once, and loadSecondLevelComments then replaces that
                // comment's reply list with the fresh server copy.
                model.setState { state -> state.applyReplyAdded(commentId) }
                model.loadSecondLevelComments(commentId.toString())
                // This counter lives on VideoInfo and is separate from commentTotal in the UI
                // state, so both must be raised.
                model.updateVideoState(videoId) { it.incrementVideoCommentCount() }
                Log.d("VideoViewModel", "Reply comment success: videoId=$videoId, commentId=$commentId")
            }
            is ApiResult.Error -> {
                model.setEffect(VideoEffect.ShowToast(apiResult.message))
                Log.e("VideoViewModel", "Reply comment failed: ${apiResult.message}")
            }
            else -> Unit
        }
    }

    companion object {
        /**
         * Example: commentTotal 5 and comment "12" with replyCount 2 become 6 and 3. If no comment
         * matches, only the total changes.
         */
        private fun VideoUiState.applyReplyAdded(commentId: Int): VideoUiState {
            val newCommentTotal = commentTotal + 1
            val updatedComments = comments.map { c ->
                if (c.id == commentId.toString()) {
                    c.copy(replyCount = c.replyCount + 1)
                } else {
                    c
                }
            }
            return copy(commentTotal = newCommentTotal, comments = updatedComments)
        }

        private fun VideoInfo.incrementVideoCommentCount(): VideoInfo =
            copy(comments = comments + 1)
    }
}
