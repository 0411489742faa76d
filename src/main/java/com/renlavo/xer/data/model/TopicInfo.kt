package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

/**
 * @FileDescription 话题信息实体类
 */
data class TopicInfo(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("topicName") val topicName: String? = null,
    @SerializedName("topicTitle") val topicTitle: String? = null,
    @SerializedName("topicDescribe") val topicDescribe: String? = null,
    @SerializedName("topicCityCover") val topicCityCover: String? = null,
    @SerializedName("isHotTopic") val isHotTopic: Int? = null,
    @SerializedName("sort") val sort: Int? = null,
    @SerializedName("isForumTop") val isForumTop: Int? = null,
    @SerializedName("forumTopSort") val forumTopSort: Int? = null,
    @SerializedName("forumTopImage") val forumTopImage: String? = null,
    @SerializedName("isNotePublish") val isNotePublish: Int? = null,
    @SerializedName("notePublishSort") val notePublishSort: Int? = null,
    @SerializedName("isCityTopic") val isCityTopic: Int? = null,
    @SerializedName("cityName") val cityName: String? = null,
    @SerializedName("status") val status: Int? = null,
    @SerializedName("isDel") val isDel: Int? = null,
    @SerializedName("noteNum") val noteNum: Int? = null,
    @SerializedName("browseNum") val browseNum: Int? = null,
    @SerializedName("createBy") val createBy: Int? = null,
    @SerializedName("createTime") val createTime: Long? = null,
    @SerializedName("updateBy") val updateBy: Int? = null,
    @SerializedName("updateTime") val updateTime: Long? = null
)
