/*
 * Holds a user's id, total, available and consumed Xiedou counts and audit fields; each defaults
 * to null.
 */
package com.renlavo.xer.data.model

data class XiedouUser(
    val id:String?=null,
    val userId :Long?=null,
    val totalXiedou :Long?=null,
    val availableXiedou:Long?=null,
    val consumptionXiedou:Long?=null,
    val createBy :String?=null,
    val updateBy :String?=null,
    val updateTime :String?=null
)
