/*
 * Ties an equity type to a user, with nullable start, latest and end times.
 */
package com.renlavo.xer.data.model

data class UserEquity(
    val equityTypeId: Int?,
    val startTime: Long?,
    val latestTime: Long?,
    val endTime: Long?,
    val userId: Long?
)
