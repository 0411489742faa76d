/*
 * Follows or unfollows a video author through the repository, choosing the call from the state
 * before the action. On success it applies the flipped state to the main feed, to the selected
 * tab's cached feed and to the view model's followStateManager, then shows a toast. The private
 * helpers build one per-video transform and apply it to the UI state and to a tab. On error only
 * the message is shown as a toast and no state changes; other result kinds are ignored.
 */
package com.renlavo.xer.feature.video

import android.util.Log
import com.renlavo.xer.core.network.ApiResult
import unnamed.PagerInfo
import unnamed.VideoInfo
import unnamed.VideoUiState

/**
 * Encapsulates the logic for following/unfollowing a user who authored a video.
 *
 * Also updates the shared follow state.
 */
internal class FollowUserAction(
    private val currentlyFollowed: Boolean,
    private val model: VideoViewModel,
    private val userId: String,
) {
    /**
     * Matches on authorId, so every video by this user in a list is updated, not only the one that
     * was tapped.
     */
    private fun withFollowState(userId: String, followed: Boolean, video: VideoInfo) =
        if (video.authorId == userId) video.copy(followed = followed) else video
    private fun mapFeedItems(transform: (VideoInfo) -> VideoInfo, state: VideoUiState) = state.copy(videos = state.videos.map(transform))
    private fun mapTabItems(transform: (VideoInfo) -> VideoInfo, tab: PagerInfo) = tab.copy(videos = tab.videos.map(transform))

    /** Executes the follow/unfollow API call and updates UI state on success. */
    suspend operator fun invoke() {
        val repo = model.starZoneRepository
        val result = if (!currentlyFollowed) repo.followUser(userId)
        else repo.unfollowUser(userId)
        when (result) {
            is ApiResult.Success -> {
                val newFollowedState = !currentlyFollowed
                val transform: (VideoInfo) -> VideoInfo = { withFollowState(userId, newFollowedState, it) }
                model.setState { mapFeedItems(transform, it) }
                // Only the currently selected tab's cache is rewritten, so other tabs keep their
                // old follow flags.
                model.updateTabFeedData(model.uiState.value.selectedTab) { mapTabItems(transform, it) }
                model.followStateManager.setFlag(userId, newFollowedState)
                model.setEffect(VideoEffect.ShowToast(if (newFollowedState) "关注成功" else "已取消关注"))
                Log.d("VideoViewModel", "Follow user success: userId=$userId, newState=$newFollowedState")
            }
            is ApiResult.Error -> {
                model.setEffect(VideoEffect.ShowToast(result.message))
                Log.e("VideoViewModel", "Follow user failed: ${result.message}")
            }
            else -> {}
        }
    }
}
