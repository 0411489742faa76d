package com.renlavo.xer.data.model

/**
 * 评论媒体项数据类
 */
data class CommentMediumDto(
    val pictureUrl: String? = null,
    val videoUrl: String? = null,
    val sort: Int? = null,
    val commentId: Int? = null,
    val createBy: Int? = null,
    val createTime: String? = null,
)
