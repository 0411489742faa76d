package com.renlavo.xer.data.model

/**
 * 用户结果（用户 ID 与令牌）
 */
data class UserResult(
    val userId: Long,
    val userToken: String
)
