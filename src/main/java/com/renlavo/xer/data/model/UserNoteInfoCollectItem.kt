package com.renlavo.xer.data.model

/**
 * 用户收藏笔记列表项（queryUserNoteInfoCollectList）；isCollected 为 1 表示已收藏。
 */
data class UserNoteInfoCollectItem(
    val noteId: Int,
    val noteTitle: String? = null,
    val publishType: Int? = null,
    val pictureUrl: String? = null,
    val name: String? = null,
    val headImgPath: String? = null,
    val userId: Int? = null,
    val isCollected: Int = 1
)
