package com.renlavo.xer.data.model

/**
 * 帖子信息
 */
data class ForumNoteInfo(
    val noteId: Int,
    val noteTitle: String?,
    val publishContent: String?,
    val publishType: Int,
    val city: String?,
    val province: String?,
    val address: String?,
    val createTime: Long?,
    val collect: Int,
    val likes: Int? = null,
    val isMall: Int?,
    // 可能缺省，保持可空
    val createBy: Int? = null,
    val position: String? = null,

    // 位置/IP属地字段（可能缺省为 null）
    val lat: String? = null,
    val lng: String? = null,
    val ipCity: String? = null,
    val ipProvince: String? = null,
    val community: String? = null,
    val zone: String? = null
)
