package com.renlavo.xer.data.model

/**
 * 分享帖子 — 响应
 */
data class ShareForumNoteResponse(
    val flag: Int?,
    val whtype: String?,
    val ptah: String?
)
