/*
 * Holds a user's id, name and head image; noteId defaults to null when omitted.
 */
package com.renlavo.xer.data.model

data class NoteTopicUser(
    val userId: Int,
    val name: String?,
    val headImgPath: String?,
    val noteId: Int? = null
)
