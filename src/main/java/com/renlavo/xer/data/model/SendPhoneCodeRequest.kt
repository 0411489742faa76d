package com.renlavo.xer.data.model

/** 发送验证码请求 */
data class SendPhoneCodeRequest(
    val phone: String,
    val captchaTicket: String? = null,
    val captchaRandstr: String? = null
)
