package com.renlavo.xer.data.model

/**
 * 用户笔记评论点赞列表响应
 */
data class UserNoteCommentLikesListResponse(
    val total: Int,
    val list: List<UserNoteCommentLike>
)
