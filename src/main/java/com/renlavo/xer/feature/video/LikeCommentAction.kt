/*
 * Likes or unlikes a comment through the repository, choosing the call from the state before the
 * action. On success it flips that comment's flag and count in the UI state; on error it only
 * shows the message as a toast.
 */
package com.renlavo.xer.feature.video

import android.util.Log
import com.renlavo.xer.core.network.ApiResult
import unnamed.VideoUiState

/**
 * Encapsulates the logic for toggling like state on a comment.
 */
internal class LikeCommentAction(
    private val currentlyLiked: Boolean,
    private val model: VideoViewModel,
    private val commentId: String,
) {
    /**
     * The count is adjusted locally rather than refetched, so a liked comment with 5 likes becomes
     * unliked with 4; comments with other ids are returned unchanged.
     */
    private fun toggleCommentLike(commentId: String, currentlyLiked: Boolean, state: VideoUiState) = state.copy(
        comments = state.comments.map {
            if (it.id == commentId) it.copy(
                isLiked = !currentlyLiked,
                likeCount = if (currentlyLiked) it.likeCount - 1 else it.likeCount + 1,
            ) else it
        },
    )

    /** Executes the like/unlike API call and updates UI state on success. */
    suspend operator fun invoke() {
        val repo = model.starZoneRepository
        val result = if (currentlyLiked) repo.unlikeComment(commentId)
        else repo.likeComment(commentId)
        when (result) {
            is ApiResult.Success -> {
                model.setState { toggleCommentLike(commentId, currentlyLiked, it) }
                Log.d("VideoViewModel", "Like comment success: commentId=$commentId, newState=${!currentlyLiked}")
            }
            is ApiResult.Error -> {
                model.setEffect(VideoEffect.ShowToast(result.message))
                Log.e("VideoViewModel", "Like comment failed: ${result.message}")
            }
            else -> {}
        }
    }
}
