package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

/**
 * 话题笔记列表响应（total + list）
 */
data class TopicNoteListResponse(
    @SerializedName("total")
    val total: Int,
    
    @SerializedName("list")
    val list: List<TopicNotePost>
)
