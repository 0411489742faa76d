package com.renlavo.xer.data.model

/**
 * 论坛帖子文件信息
 */
data class ForumNoteFileUrl(
    val createBy: Int? = null,
    val createTime: String? = null,
    val noteId: Int? = null,
    val objectFit: String? = null,
    val pictureUrl: String? = null,
    val sort: Int? = null,
    val videoUrl: String? = null
)
