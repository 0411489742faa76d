package com.renlavo.xer.data.model

import androidx.compose.runtime.Immutable

/**
 * 评论数据类
 */
@Immutable
data class Comment(
    val id: String,
    val user: CommentUser,
    val content: String,
    val images: List<String> = emptyList(),
    val rating: Float = 0f,
    val tags: List<String> = emptyList(), // 标签列表
    val timeInfo: String,
    val isLiked: Boolean = false,
    val likeCount: Int = 0,
    val replyCount: Int = 0,
    val replies: List<Comment> = emptyList(),
    val isConsumptionReview: Boolean = false, // 是否为消费后评价
    val parentCommentId: String? = null, // 父评论ID
    val orderId: Int? = null, // 消费评价关联的订单ID
)
