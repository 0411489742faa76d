/*
 * Stores a user's total, available and consumed commiss amounts as Long values, with creator and
 * updater audit fields, all nullable.
 */
package com.renlavo.xer.data.model

data class UserCommissInfo(
    val id: Int?,
    val userId: Int?,
    val totalCommiss: Long?,
    val availableCommiss: Long?,
    val consumptionCommiss: Long?,
    val createBy: Int?,
    val createTime: Long?,
    val updateBy: Int?,
    val updateTime: Long?
)
