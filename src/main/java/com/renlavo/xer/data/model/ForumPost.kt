package com.renlavo.xer.data.model

/**
 * 话题（帖子）数据模型
 */
data class ForumPost(
    val topicId: Int,
    val topicName: String?,
    val topicTitle: String?,
    val topicDescribe: String?,
    val userId: Int?,
    val name: String?,
    val headImgPath: String?,
    val isHotTopic: Int,
    val newNote: Int,
    val noteTopicTotal: Int,
    val browseNum: Int,
    val userFansNum: Int?,
    val noteNum: Int,
    val noteTopicList: List<NoteTopicUser>?
)
