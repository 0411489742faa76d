/*
 * Only commentId must be given; id and startRow default to 0, pageSize to 20.
 */
package com.renlavo.xer.data.model

data class LevelTwoCommentListRequest(
    val commentId: Int,
    val id: Int = 0,
    val pageSize: Int = 20,
    val startRow: Int = 0
)
