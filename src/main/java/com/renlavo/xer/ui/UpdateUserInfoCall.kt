/*
 * Maps a UserInfo onto the updateUserInfo request, sending an empty string or zero for each null
 * field, and returns the raw response.
 */
package com.renlavo.xer.ui

import com.renlavo.xer.data.model.UserInfo

internal suspend fun updateUserInfoCall(vm: MineViewModel, userInfo: UserInfo): Any? {
    // address and city both take userInfo.city, and wxNickName takes name. The "cm" suffix is
    // removed before bodyHeight is parsed, so "175cm" becomes 175, while "175 cm" does not parse
    // and becomes 0.
    return vm.apiService.updateUserInfo(
        address = userInfo.city ?: "",
        age = userInfo.age ?: 0,
        birthday = userInfo.birthday?.toString() ?: "",
        bodyHeight = userInfo.bodyHeight?.replace("cm", "")?.toIntOrNull() ?: 0,
        city = userInfo.city ?: "",
        education = userInfo.education ?: "",
        email = userInfo.email ?: "",
        headImgPath = userInfo.headImgPath ?: "",
        id = userInfo.userId.toInt(),
        name = userInfo.name ?: "",
        province = userInfo.province ?: "",
        sex = userInfo.sex ?: "",
        wxNickName = userInfo.name ?: "",
        wxSignal = userInfo.wxSignal ?: ""
    )
}
