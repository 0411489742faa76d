/*
 * Holds a topic's required integer id with its optional name and title.
 */
package com.renlavo.xer.data.model

data class NoteTopicInfo(
    val topicId:Int,
    val topicName: String?,
    val topicTitle:String?
)
