/*
 * Pairs a required note id with optional house, note and topic details.
 */
package com.renlavo.xer.data.model

data class VideoListItem(
    val noteId: Int,
    val follow: Int = 0,
    val houseMap: VideoHouseInfo? = null,
    val forumNoteMap: VideoNoteInfo? = null,
    val topicList: List<VideoTopicInfo>? = null
)
