/*
 * Immutable value pairing a user id with a member level id.
 */
package com.renlavo.xer.data.model

data class VipInfo(
    val userId: Long,
    val memberLevelId: Int
)
