/*
 * One interest entry; all four nullable fields lack defaults, so callers pass each.
 */
package com.renlavo.xer.data.model

data class UserInterest (
    val interestId: Int?,
    val sort: Int?,
    val interestName: String?,
    val interestCover: String?,
)
