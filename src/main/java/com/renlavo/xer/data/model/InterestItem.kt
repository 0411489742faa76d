/*
 * Carries the same four fields as Interest, but here id may also be null.
 */
package com.renlavo.xer.data.model

data class InterestItem(
    val id: Int?,
    val interestId: Int?,
    val interestName: String?,
    val interestCover: String?
)
