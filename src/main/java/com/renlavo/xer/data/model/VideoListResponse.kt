package com.renlavo.xer.data.model

/**
 * 视频笔记分页列表响应（queryNoteVideoIdList）
 */
data class VideoListResponse(
    val total: Int,
    val list: List<VideoListItem>
)
