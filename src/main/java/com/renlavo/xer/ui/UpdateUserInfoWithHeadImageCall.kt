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
    return vm.apiService.updateUserInfo(
        bodyWeight = userInfo.city ?: "",
        age = userInfo.age ?: 0,
        birthday = userInfo.birthday?.toString() ?: "",
        bodyHeight = userInfo.bodyHeight?.toIntOrNull() ?: 0,
        careerInfo = userInfo.city ?: "",
        education = userInfo.education ?: "",
        email = userInfo.email ?: "",
        headImgPath = headImgPath,
        id = userId.toInt(),
        name = userInfo.name ?: "",
        province = userInfo.province ?: "",
        sex = userInfo.sex ?: "",
        username = userInfo.name ?: "",
        wxSignal = userInfo.wxSignal ?: ""
    )
}
