/*
 * Holds one user's profile as an immutable value; only userId is required, and every other field
 * defaults to null when not supplied.
 */
package com.renlavo.xer.data.model

/**
 * birthday is a numeric Long, while createTime is kept as text.
 */
data class UserInfo (
    val userId: Long,
    val userCode: String? = null,
    val name: String? = null,
    val phone: String? = null,
    val headImgPath: String? = null,
    val points: Int? = null,
    val status: Int? = null,
    val origin: Int? = null,
    val grade: Int? = null,
    val birthday: Long? = null,
    val createTime: String? = null,
    val wxSignal: String? = null,
    val email: String? = null,
    val province: String? = null,
    val city: String? = null,
    val age: Int? = null,
    val sex: String? = null,
    val bodyHeight: String? = null,//身高
    val education: String? = null,
    val signature: String? = null,
)
