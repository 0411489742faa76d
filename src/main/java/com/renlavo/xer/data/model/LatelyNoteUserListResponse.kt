/*
 * Pairs a total count with a list of NoteTopicUser entries.
 */
package com.renlavo.xer.data.model

data class LatelyNoteUserListResponse(
    val total: Int,
    val list: List<NoteTopicUser>
)
