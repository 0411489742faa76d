/*
 * Shares a video to WeChat through weChatShareHelper, either as a web page to the timeline or as a
 * mini-program card. The mini-program route normalizes the video id and builds the share path from
 * it. It then calls the advertisement-list endpoint, whose result is only logged, and asks the
 * repository for a generated link. A not-logged-in error from either request ends the share
 * silently. Every share attempt that reaches the helper reports failure through a ShowToast
 * effect.
 */
package com.renlavo.xer.feature.video

import com.renlavo.xer.core.network.AuthEventBus
import android.util.Log
import com.renlavo.xer.core.network.ApiResult
import unnamed.VideoInfo

/**
 * 分享视频到微信
 * @param toTimeline true=朋友圈，false=小程序
 * @param video 视频信息
 */
internal suspend fun VideoViewModel.shareToWeChat(toTimeline: Boolean, video: VideoInfo) {
    // The timeline branch needs no repository calls; it shares video.url directly with scene =
    // true and returns before any mini-program work.
    if (toTimeline) {
        val bitmap = weChatShareHelper.loadThumbnail(video.coverUrl)
        val success = weChatShareHelper.shareWebpage(
            url = video.url,
            title = video.title,
            description = "来自@${video.author}的精彩视频",
            bitmap = bitmap,
            scene = true
        )
        // Success produces no effect, only the debug log below.
        if (!success) {
            setEffect(VideoEffect.ShowToast("分享失败"))
        }
        Log.d("VideoViewModel", "Share to WeChat: success=$success, toTimeline=$toTimeline")
        return
    }

    // The same normalized id feeds both the share path and the link request, so the card and its
    // fallback page point at one video.
    val videoId = repository.normalizeNoteId(video.videoId)
    val miniProgramPath = repository.buildShareUrl(videoId)

    // 调用广告列表接口
    when (val adResult = repository.getAdvertisementList(miniProgramPath)) {
        is ApiResult.Success -> {
            Log.d("VideoViewModel", "queryAdvertisementList success: ${adResult.data}")
        }
        is ApiResult.Error -> {
            // Other error codes are only logged and the share continues, so the advertisement call
            // never blocks sharing.
            if (adResult.code == AuthEventBus.CODE_NOT_LOGGED_IN) return
            Log.e("VideoViewModel", "queryAdvertisementList failed: code=${adResult.code}, message=${adResult.message}")
        }
        ApiResult.Loading -> {}
    }

    val miniProgramOriginalId = "YOUR_MINI_PROGRAM_ID"
    // 调用生成外链接口
    val linkUrl = when (val linkResult = repository.generateUrlLink(videoId)) {
        is ApiResult.Success -> {
            // A blank link falls back to video.url, so Success("") still yields a usable page URL.
            if (linkResult.data.isNotBlank()) linkResult.data else video.url
        }
        is ApiResult.Error -> {
            // Any other error falls back to video.url instead of aborting.
            if (linkResult.code == AuthEventBus.CODE_NOT_LOGGED_IN) return
            video.url
        }
        ApiResult.Loading -> video.url
    }

    val bitmap = weChatShareHelper.loadThumbnail(video.coverUrl)
    // A blank title is replaced by a fixed fallback text before sharing.
    val success = weChatShareHelper.shareMiniProgram(
        miniProgramId = miniProgramOriginalId,
        miniProgramPath = miniProgramPath,
        webPageUrl = linkUrl,
        title = video.title.ifBlank { "示例短片" },
        description = "来自@${video.author}的精彩视频",
        bitmap = bitmap
    )
    if (!success) {
        setEffect(VideoEffect.ShowToast("分享失败"))
    }
    Log.d("VideoViewModel", "Share to WeChat mini program: success=$success, videoId=$videoId, path=$miniProgramPath")
}
