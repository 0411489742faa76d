package com.renlavo.xer.data.model

/**
 * 话题点赞列表单条数据
 */
data class TopicLikeItem(
    val isHotTopic: Int?,
    val newNote: Int?,
    val userId: Int?,
    val topicTitle: String?,
    val topicDescribe: String?,
    val topicId: Int?,
    val headImgPath: String?,
    val noteTopicTotal: Int?,
    val name: String?,
    val noteTopicList: List<NoteTopicItem>?,
    val topicName: String?,
    val browseNum: Int?,
    val userFansNum: Int?,
    val noteNum: Int?
)
