package com.renlavo.xer.data.model

/**
 * 话题点赞列表响应（total + list）
 */
data class TopicLikeListResponse(
    val total: Int,
    val list: List<TopicLikeItem>
)
