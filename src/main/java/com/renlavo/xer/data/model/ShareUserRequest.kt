package com.renlavo.xer.data.model

/** 分享用户请求 */
data class ShareUserRequest(
    val userId: Long,
    val userName: String,
    val userCode: String,
    val phone: String,
    val headImgPath: String
)
