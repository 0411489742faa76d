package com.renlavo.xer.data.model

/**
 * 短视频列表请求
 */
data class NoteVideoListRequest(
    /** 需要查询的动态 id 集合 */
    val noteIds: List<Int>,
    val userId: Int? = null,
    val lat: Double? = null,
    val lng: Double? = null
)
