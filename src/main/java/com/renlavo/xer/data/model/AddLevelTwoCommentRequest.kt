/*
 * Data class holding a reply request, where noteId, commentId and commentContent lack defaults, so
 * callers must always pass them, possibly null.
 */
package com.renlavo.xer.data.model

/**
 * Unlike AddLevelOneCommentRequest, it carries no commentMediumDto list; the other fields default
 * to null.
 */
data class AddLevelTwoCommentRequest(
    val noteId: Int?,
    val commentId: Int?, // 评论Id
    val commentContent: String?,
    val quiltUserId: Int? = null, // 被回复人ID
    val createBy: Int? = null,
    val createTime: String? = null,
    val id: Int? = null,
    val isDel: Int? = null,
    val levelTwoCommentId: Int? = null,
    val orderId: Int? = null,
    val updateBy: Int? = null,
    val updateTime: String? = null,
    val userId: Int? = null,
    val userScore: String? = null,
    )
