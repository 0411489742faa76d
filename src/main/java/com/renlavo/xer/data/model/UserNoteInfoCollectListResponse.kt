package com.renlavo.xer.data.model

/**
 * 用户笔记收藏列表响应
 */
data class UserNoteInfoCollectListResponse(
    val total: Int,
    val list: List<UserNoteInfoCollectItem>
)
