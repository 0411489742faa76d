/*
 * Defines the closed set of user intents for the video feature as one MviIntent type. Actions
 * without arguments are data objects, and the rest are data classes carrying ids, flags or
 * content.
 */
package com.renlavo.xer.feature.video

import android.net.Uri
import com.renlavo.xer.data.model.FollowUserNote
import unnamed.MviIntent
import unnamed.VideoInfo

/**
 * Sealed, so a when over VideoEvent can be checked for exhaustiveness.
 */
sealed class VideoEvent : MviIntent {
    data object LoadFeed : VideoEvent()
    data object LoadNextPage : VideoEvent()
    data class LikeVideo(val videoId: String, val isLiked: Boolean) : VideoEvent()
    data class CollectVideo(val videoId: String, val isCollected: Boolean) : VideoEvent()
    data class FollowUser(val userId: String, val isFollowed: Boolean) : VideoEvent()
    data class GenerateShareImage(val videoId: String) : VideoEvent()
    data object DismissShareImage : VideoEvent()
    data class LoadComments(val videoId: String) : VideoEvent()
    data class LoadSecondLevelComments(val commentId: String) : VideoEvent()
    /**
     * imageUri is nullable, so a comment can be sent without an image.
     */
    data class SendComment(val videoId: String, val content: String, val imageUri: Uri?) : VideoEvent()
    /**
     * commentId and replyToUserId are Int here, while the other events take String ids, so callers
     * must convert.
     */
    data class ReplyComment(val videoId: String, val commentId: Int, val content: String, val replyToUserId: Int?) : VideoEvent()
    data class LikeComment(val commentId: String, val isLiked: Boolean) : VideoEvent()
    data class CopyLink(val videoId: String) : VideoEvent()
    data class ChangeTab(val tabIndex: Int) : VideoEvent()
    /**
     * Carries the same tab index as ChangeTab, but is a separate event.
     */
    data class PrefetchTab(val tabIndex: Int) : VideoEvent()
    data class EditVideo(val videoId: String) : VideoEvent()
    data class DeleteVideo(val videoId: String) : VideoEvent()
    data class DislikeVideo(val videoId: String) : VideoEvent()
    /**
     * toTimeline defaults to false, which in shareToWeChat selects the mini-program route.
     */
    data class ShareVideo(val video: VideoInfo, val toTimeline: Boolean = false) : VideoEvent()
    data class RecordShare(val videoId: String) : VideoEvent()
    /**
     * Carries the whole FollowUserNote rather than just an id.
     */
    data class ApplyEditedVideo(val note: FollowUserNote) : VideoEvent()
}
