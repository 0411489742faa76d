package com.renlavo.xer.data.model

/**
 * 用户论坛帖子点赞列表响应
 */
data class UserForumNoteLikesListResponse(
    val total: Int,
    val list: List<UserForumNoteLike>,
)
