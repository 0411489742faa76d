package com.renlavo.xer.data.model

/** 发送验证码返回的 data */
data class SendPhoneCodeData(
    val flag: Int = 0,
    val message: String? = null,
    val smsExpireSeconds: Int? = null,
    val resendIntervalSeconds: Int? = null,
    /** 验证码会话标识 */
    val verifyNonce: String? = null
)
