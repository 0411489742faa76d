package com.renlavo.xer.ui

import com.renlavo.xer.data.model.UserInfo

internal suspend fun updateUserInfoCall(vm: MineViewModel, userInfo: UserInfo): Any? {
    return vm.apiService.updateUserInfo(
        bodyWeight = userInfo.city ?: "",
        age = userInfo.age ?: 0,
        birthday = userInfo.birthday?.toString() ?: "",
        bodyHeight = userInfo.bodyHeight?.replace("cm", "")?.toIntOrNull() ?: 0,
        careerInfo = userInfo.city ?: "",
        education = userInfo.education ?: "",
        email = userInfo.email ?: "",
        headImgPath = userInfo.headImgPath ?: "",
        id = userInfo.userId.toInt(),
        name = userInfo.name ?: "",
        province = userInfo.province ?: "",
        sex = userInfo.sex ?: "",
        username = userInfo.name ?: "",
        wxSignal = userInfo.wxSignal ?: ""
    )
}
