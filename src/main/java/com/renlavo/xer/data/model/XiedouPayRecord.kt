/*
 * Holds one xiedou flow record for a user; every field is nullable, and none has a default.
 */
package com.renlavo.xer.data.model

data class XiedouPayRecord(
    val id: String?,
    val userId: Long?,
    val flowType: Int?,
    val flowWhereabouts: Int?,
    val flowXiedou: Long?,
    val flowReason: String?,
    val createTime: String?,
    val updateTime: String?,
    val orderNo: String?,
    val remark: String?
)
