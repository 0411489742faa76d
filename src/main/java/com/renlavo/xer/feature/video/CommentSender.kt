/*
 * Posts a first-level comment on a video, with an optional image. Any image is uploaded first, and
 * the returned object names are passed to addLevelOneComment. On success the whole comment list is
 * reloaded and the video's comment count is raised. On failure a toast and a log entry are
 * produced. An exception thrown by the upload or by the repository call is caught and shown as a
 * prefixed toast.
 */
package com.renlavo.xer.feature.video

import android.net.Uri
import android.util.Log

import com.renlavo.xer.core.network.ApiResult
import com.renlavo.xer.data.model.CommentMediumDto

import kotlinx.coroutines.CoroutineScope

import unnamed.VideoInfo

/**
 * 发送一级评论：处理可选图片上传、调用 addLevelOneComment，成功后刷新评论与列表。
 * 依赖 [VideoViewModel] 的 attachmentRepository、starZoneRepository；对 UI 状态的写入通过 [VideoViewModel.updateVideoState]、[VideoViewModel.setEffect]。
 */
internal class CommentSender(
    private val model: VideoViewModel,
    private val videoId: String,
    private val content: String,
    private val imageUri: Uri?
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The video id must parse as an Int, because it is used both as the noteId and in the
        // upload target.
        val videoIdInt = videoId.toIntOrNull()
        if (videoIdInt == null) {
            model.setEffect(VideoEffect.ShowToast("无效的视频ID"))
            return
        }

        try {
            // 处理图片上传（如果有）
            var images: List<CommentMediumDto>? = null
            if (imageUri != null) {
                Log.d("VideoViewModel", "Uploading comment image: $imageUri")
                // The upload target is built from the numeric id: for example, video "42" gives
                // "comment_42".
                val objectNames = model.attachmentRepository.uploadFiles(
                    targetId = "comment_$videoIdInt",
                    fileUris = listOf(imageUri),
                    remark = "comment"
                )
                // Each returned object name becomes a DTO with a 1-based sort. An empty upload
                // result becomes null, so the request then carries no images.
                images = objectNames.mapIndexed { index, objectName ->
                    CommentMediumDto(
                        pictureUrl = objectName,
                        sort = index + 1
                    )
                }.takeIf { it.isNotEmpty() }
            }

            // 调用添加一级评论接口
            when (val apiResult = model.starZoneRepository.addLevelOneComment(
                noteId = videoIdInt,
                content = content,
                images = images?.mapNotNull { it.pictureUrl }
            )) {
                is ApiResult.Success -> {
                    // The list is reloaded from the server instead of patched locally.
                    model.setEffect(VideoEffect.ShowToast("评论成功"))
                    // 重新加载评论列表
                    model.loadComments(videoId)
                    // 更新视频评论数
                    model.updateVideoState(videoId) { it.incrementVideoCommentCount() }
                    Log.d("VideoViewModel", "Send comment success: videoId=$videoId, hasImage=${imageUri != null}")
                }
                is ApiResult.Error -> {
                    model.setEffect(VideoEffect.ShowToast(apiResult.message))
                    Log.e("VideoViewModel", "Send comment failed: ${apiResult.message}")
                }
                else -> {}
            }
        } catch (e: Exception) {
            // Because the catch wraps the upload too, a failed upload means the comment is never
            // sent.
            model.setEffect(VideoEffect.ShowToast("发布失败: ${e.message}"))
            Log.e("VideoViewModel", "Send comment exception", e)
        }
    }

    companion object {
        /**
         * 视频的评论数 +1。
         */
        private fun VideoInfo.incrementVideoCommentCount(): VideoInfo =
            copy(comments = this.comments + 1)
    }
}
