package com.renlavo.xer.data.model

/**
 * 话题分页列表响应（queryForumTopicInfoList）
 */
data class ForumPostListResponse(
    val total: Int,
    val list: List<ForumPost>
)
