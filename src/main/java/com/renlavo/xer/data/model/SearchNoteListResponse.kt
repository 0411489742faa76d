/*
 * Pairs a list of search notes with an overall total count.
 */
package com.renlavo.xer.data.model

data class SearchNoteListResponse(
    val total: Int,
    val list: List<SearchNote>
)
