package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

/**
 * 话题详情响应数据
 */
data class TopicDetailResponse(
    @SerializedName("topic")
    val topic: TopicInfo? = null,
    @SerializedName("topicRef")
    val topicRef: List<TopicRefUser>? = null,
    @SerializedName("utl")
    val utl: Int? = null
)
