package com.renlavo.xer.data.model

/**
 * 登录结果
 */
data class LoginResultData(
    val token: String,
    val message: String
)
