/*
 * Pairs a total count with a non-null list of NoteHistoryItem entries.
 */
package com.renlavo.xer.data.model

data class NoteHistoryListResponse(
    val total: Int,
    val list: List<NoteHistoryItem>
)
