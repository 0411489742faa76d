package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

/**
 * 标签数据
 */
data class AgentTag(
    @SerializedName("_id") val id: String,
    val rank: Int,
    val tag: String,
    @SerializedName("update_time") val updateTime: String?,
    /** Small icon shown before the tag name in the tag row; absent for most tags. */
    @SerializedName("tag_icon") val tagIcon: String? = null
)
