package com.renlavo.xer.data.model

/**
 * 发布话题请求体
 */
data class PublishTopicRequest(
    val topicCityCover: String? = null,
    val topicDescribe: String? = null,
    val topicName: String? = null,
    val topicTitle: String? = null,
    val userId: Long? = null
)
