/*
 * Fetches the replies under one first-level comment and stores them on that comment in the UI
 * state. The comment id is kept as a string key in the UI, but it must parse as an Int for the
 * repository call. The id is added to loadingSecondLevelComments before the request. On success it
 * is removed in the same state copy that stores the replies, and on error it is removed in a
 * separate update before the toast.
 */
package com.renlavo.xer.feature.video

import android.util.Log

import com.renlavo.xer.core.network.ApiResult
import com.renlavo.xer.data.model.Comment
import com.renlavo.xer.data.model.toUiComment

import kotlinx.coroutines.CoroutineScope

import unnamed.VideoUiState

/**
 * 加载指定一级评论下的二级评论（回复列表）并更新状态。
 * 依赖 [VideoViewModel.starZoneRepository]；对 UI 状态的写入通过 [VideoViewModel.setState]。
 */
internal class SecondLevelCommentsLoader(
    private val model: VideoViewModel,
    private val commentId: String
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // An invalid id returns before the loading marker is added.
        val levelOneId = commentId.toIntOrNull()
        if (levelOneId == null) {
            model.setEffect(VideoEffect.ShowToast("无效的评论ID"))
            return
        }

        // Add to loading set
        model.setState { it.addLoadingId(commentId) }

        // The loading marker has already been set, so each branch below that should end the
        // loading has to remove commentId.
        when (val apiResult = model.starZoneRepository.queryLevelTwoComments(levelOneId)) {
            is ApiResult.Success -> {
                // A null list counts as empty. A successful call with no replies still clears the
                // loading marker and sets an empty reply list.
                val replies = apiResult.data.list.orEmpty().map { it.toUiComment() }
                model.setState { state -> state.applyLoadedReplies(commentId, replies) }
                Log.d("VideoViewModel", "Load second level comments success: commentId=$commentId, count=${replies.size}")
            }
            is ApiResult.Error -> {
                // 加载失败时从 loading 集合中移除
                model.setState { state -> state.removeLoadingId(commentId) }
                // By this point the loading marker has been removed, so the UI stops showing
                // progress for this comment.
                model.setEffect(VideoEffect.ShowToast(apiResult.message))
                Log.e("VideoViewModel", "Load second level comments failed: ${apiResult.message}")
            }
            ApiResult.Loading -> Unit
        }
    }

    companion object {
        private fun VideoUiState.addLoadingId(commentId: String): VideoUiState =
            copy(loadingSecondLevelComments = loadingSecondLevelComments + commentId)

        private fun VideoUiState.removeLoadingId(commentId: String): VideoUiState =
            copy(loadingSecondLevelComments = loadingSecondLevelComments - commentId)

        /**
         * Replies replace any earlier list on the matching comment. For example, loading "7" sets
         * comment "7" to the new replies and removes "7" from the loading set in a single state
         * emission.
         */
        private fun VideoUiState.applyLoadedReplies(
            commentId: String,
            replies: List<Comment>
        ): VideoUiState {
            val updatedComments = comments.map { comment ->
                if (comment.id == commentId) comment.copy(replies = replies) else comment
            }
            return copy(
                comments = updatedComments,
                loadingSecondLevelComments = loadingSecondLevelComments - commentId
            )
        }
    }
}
