/*
 * Holds one forum user's profile as a data class; every field is nullable with no default, so each
 * must be passed, null when absent.
 */
package com.renlavo.xer.data.model

data class ForumUserMap(
    val mercId: String?,
    val address: String?,
    val sex: String?,
    val rating: String?,
    val houseNumber: Int?,
    val userScore: String?,
    val noteNumber: Int?,
    val fans: String?,
    val userMessage: String?,
    val province:String?,
    val headImgPath:String?,
    val userLikesNum: Int?,
    val userShareNum: Int?,
    val name: String?,
    val userFansNum: Int?,
)
