/*
 * Gson fills this topic list entry from the JSON keys topicId and topicName.
 */
package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

data class NoteTopicListItem(
    @SerializedName("topicId")
    val topicId:Int,
    @SerializedName("topicName")
    val topicName:String?
)
