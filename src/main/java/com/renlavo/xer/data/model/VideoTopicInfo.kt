/*
 * Holds a topic's id, name and title, each nullable and null by default.
 */
package com.renlavo.xer.data.model

data class VideoTopicInfo(
    val topicId: Int? = null,
    val topicName: String? = null,
    val topicTitle: String? = null
)
