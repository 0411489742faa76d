package com.renlavo.xer.data.model

/**
 * 验证手机验证码响应数据
 */
data class CheckPhoneCodeData(
    val userInfo: UserInfo,

    val userResult: UserResult
)
