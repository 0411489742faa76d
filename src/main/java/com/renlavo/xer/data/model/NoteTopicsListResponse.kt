/*
 * Gson maps JSON "total" and "list" into a count plus topic items.
 */
package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

data class NoteTopicsListResponse(
    @SerializedName("total")
    val total: Int,
    @SerializedName("list")
    val list: List<NoteTopicListItem>
)
