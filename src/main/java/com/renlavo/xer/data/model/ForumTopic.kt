package com.renlavo.xer.data.model

/**
 * 置顶话题（queryTopicsTopList 的列表项）；noteTopic 为参与用户（取头像）。
 */
data class ForumTopic(
    val id: Int,
    val topicTitle: String?,
    val noteTopic: List<NoteTopicUser>?
)
