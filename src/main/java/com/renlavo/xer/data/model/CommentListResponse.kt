package com.renlavo.xer.data.model

/**
 * 评论列表响应数据类
 */
data class CommentListResponse(
    val total: Int = 0,
    val list: List<ApiCommentItem>? = null,
)
