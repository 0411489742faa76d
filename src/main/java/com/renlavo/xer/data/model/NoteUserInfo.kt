/*
 * Every field is nullable, so callers must handle missing profile values and counts.
 */
package com.renlavo.xer.data.model

data class NoteUserInfo(
    val userId: Int?,
    val name: String?,
    val headImgPath: String?,
    val userFansNum: Int?,
    val userLikesNum: Int?,
    val userShareNum: Int?,
    val noteNumber: Int?,
    val houseNumber: Int?
)
