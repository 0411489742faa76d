package com.renlavo.xer.data.model

/**
 * 用户的居住人信息
 */
data class UserResident(
    val id: Int,
    val userId: Int,
    val name: String?,
    val idCard: String?,
    val phone: String?,
    val createBy: Int?,
    val createTime: Long?
)
