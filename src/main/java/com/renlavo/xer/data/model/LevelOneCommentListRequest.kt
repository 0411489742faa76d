/*
 * Only noteId must be given; the other fields have defaults, such as pageSize 20 and startRow 0.
 */
package com.renlavo.xer.data.model

data class LevelOneCommentListRequest(
    val noteId: Int,
    val pageSize: Int = 20,
    val startRow: Int = 0,
    val id: String = "",
    val type: Int = 0
)
