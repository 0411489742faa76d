/*
 * Passes edited profile fields to the forum user update call, and fills the fans, likes and score
 * arguments from the loaded forum info.
 */
package com.renlavo.xer.ui

import com.renlavo.xer.core.network.BaseResponse
import com.renlavo.xer.data.model.ForumUserInfoResponse

/**
 * 更新论坛用户信息
 * （粉丝数、获赞数和积分取自 forumInfo，缺失时分别为 "0"、"0"、""）
 */
suspend fun MineViewModel.updateForumUser(
    city: String,
    headImgPath: String,
    userId: Int,
    name: String,
    province: String,
    sex: String,
    forumInfo: ForumUserInfoResponse?,
    userMessage: String,
): BaseResponse<*> {
    return apiService.updateForumUser(
        city,
        headImgPath,
        userId,
        name,
        province,
        sex,
        forumInfo?.userMap?.userFansNum?.toString() ?: "0",
        forumInfo?.userMap?.userLikesNum?.toString() ?: "0",
        userMessage,
        forumInfo?.userMap?.userScore ?: "",
    )
}
