/*
 * Describes an interest; only id is required, while interestId, name and cover may be null.
 */
package com.renlavo.xer.data.model

data class Interest(
    val id: Int,
    val interestId: Int?,
    val interestName: String?,
    val interestCover: String?
)
