/*
 * Pairs a total count with a list of FollowUserNote entries.
 */
package com.renlavo.xer.data.model

data class FollowUserNoteListResponse(
    val total: Int,
    val list: List<FollowUserNote>
)
