/*
 * Shares a video from NoteDetailViewModel in one of two ways. The timeline path loads the cover
 * thumbnail and shares video.url as a webpage. The other path normalizes the id, builds a share
 * path, queries the advertisement list and a URL link, and then shares a mini program with that
 * link as the fallback page. A failed share sets a toast message. A not-logged-in error from
 * either repository call ends the function without sharing.
 */
package com.renlavo.xer.feature.starzone

import com.renlavo.xer.core.network.AuthEventBus
import android.util.Log
import unnamed.VideoInfo

/**
 * 视频分享 — 分享到微信朋友圈（网页）或微信小程序
 */
suspend fun NoteDetailViewModel.shareVideo(toTimeline: Boolean, video: VideoInfo) {
    if (toTimeline) {
        val thumbnailBitmap = weChatShareHelper.loadThumbnail(video.coverUrl)
        val success = weChatShareHelper.shareWebpage(
            url = video.url,
            title = video.title,
            description = "来自@${video.author}的精彩视频",
            bitmap = thumbnailBitmap,
            scene = true
        )
        if (!success) {
            _uiState.value = _uiState.value.copy(toastMessage = "分享失败")
        }
        android.util.Log.d(
            "NoteDetailVM",
            "Share to WeChat: success=$success, toTimeline=$toTimeline"
        )
        return
    }
    val videoId = mainRepository.normalizeNoteId(video.videoId)
    val path = mainRepository.buildShareUrl(videoId)
    // The advertisement result is only logged. Apart from the not-logged-in return, a failure here
    // does not stop the share.
    when (val adv = mainRepository.getAdvertisementList(path)) {
        is com.renlavo.xer.core.network.ApiResult.Success -> Log.d("NoteDetailVM", "queryAdvertisementList success: ${adv.data}")
        is com.renlavo.xer.core.network.ApiResult.Error -> { if (adv.code == AuthEventBus.CODE_NOT_LOGGED_IN) return@shareVideo; Log.e("NoteDetailVM", "queryAdvertisementList failed: code=${adv.code}, message=${adv.message}") }
        is com.renlavo.xer.core.network.ApiResult.Loading -> {}
    }
    // A blank or failed link falls back to video.url; for example, Success("") yields video.url.
    val linkUrl = when (val r = mainRepository.generateUrlLink(videoId)) {
        is com.renlavo.xer.core.network.ApiResult.Success -> if (r.data.isNotBlank()) r.data else video.url
        is com.renlavo.xer.core.network.ApiResult.Error -> { if (r.code == AuthEventBus.CODE_NOT_LOGGED_IN) return@shareVideo; video.url }
        is com.renlavo.xer.core.network.ApiResult.Loading -> video.url
    }
    val thumbnailBitmap = weChatShareHelper.loadThumbnail(video.coverUrl)
    // A blank title is replaced by a fixed default before sharing.
    val success = weChatShareHelper.shareMiniProgram(
        miniProgramId = "YOUR_MINI_PROGRAM_ID",
        miniProgramPath = path,
        webPageUrl = linkUrl,
        title = video.title.ifBlank { "示例视频" },
        description = "来自@${video.author}的精彩视频",
        bitmap = thumbnailBitmap
    )
    if (!success) {
        _uiState.value = _uiState.value.copy(toastMessage = "分享失败")
    }
    android.util.Log.d(
        "NoteDetailVM",
        "Share to WeChat mini program: success=$success, videoId=$videoId, path=$path"
    )
}
