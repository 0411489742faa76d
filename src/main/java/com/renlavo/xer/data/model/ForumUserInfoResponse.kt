package com.renlavo.xer.data.model

/**
 * 论坛用户信息响应（queryByUserId）
 * currentUser 为 1 表示查看的是当前登录用户；userFansId 非空表示已关注。
 */
data class ForumUserInfoResponse(
    val userMap: ForumUserMap?,
    val userInterestList: List<UserInterest>?,
    val currentUser: Int?,
    val userFansId: Int?
)
