/*
 * Pairs a user id with a member level id; both nullable, neither defaulted.
 */
package com.renlavo.xer.data.model

data class UserMemberLevelInfo(
    val memberLevelId: Int?,
    val userId: Int?

)
