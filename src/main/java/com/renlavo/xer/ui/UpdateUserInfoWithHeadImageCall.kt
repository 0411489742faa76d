/*
 * Builds the same updateUserInfo request as the plain update, but takes the head image path and
 * user id from the caller instead of userInfo.
 */
package com.renlavo.xer.ui

import com.renlavo.xer.data.model.UserInfo
import kotlin.text.toIntOrNull

/**
 * 更新用户信息（带头像）。
 */
internal suspend fun updateUserInfoWithHeadImageCall(
    vm: MineViewModel,
    userInfo: UserInfo,
    headImgPath: String,
    userId: Long
): Any? {
    // The trimmed bodyHeight keeps only its leading digits, so " 175 cm" becomes 175. A value that
    // starts with a non-digit becomes 0.
    return vm.apiService.updateUserInfo(
        address = userInfo.city ?: "",
        age = userInfo.age ?: 0,
        birthday = userInfo.birthday?.toString() ?: "",
        bodyHeight = userInfo.bodyHeight?.trim()?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0,
        city = userInfo.city ?: "",
        education = userInfo.education ?: "",
        email = userInfo.email ?: "",
        headImgPath = headImgPath,
        id = userId.toInt(),
        name = userInfo.name ?: "",
        province = userInfo.province ?: "",
        sex = userInfo.sex ?: "",
        wxNickName = userInfo.name ?: "",
        wxSignal = userInfo.wxSignal ?: ""
    )
}
