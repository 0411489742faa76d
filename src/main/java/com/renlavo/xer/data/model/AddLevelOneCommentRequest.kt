/*
 * Data class holding a top-level comment request, where only noteId and commentContent lack
 * defaults, so callers must pass them, even if as null.
 */
package com.renlavo.xer.data.model

/**
 * Every other field, including the media list commentMediumDto, defaults to null; copy can fill
 * them later.
 */
data class AddLevelOneCommentRequest(

    val noteId: Int?,
    val commentContent: String?,      // 评论内容
    val commentMediumDto: List<CommentMediumDto>? = null,
    val commentId: Int? = null,     // 评论唯一标识
    val createBy: Int? = null,
    val createTime: String? = null,
    val id: Int? = null,
    val isDel: Int? = null,
    val levelTwoCommentId: Int? = null,
    val orderId: Int? = null,
    val quiltUserId: Int? = null,
    val updateBy: Int? = null,
    val updateTime: String? = null,
    val userId: Int? = null,
    val userScore: String? = null,

    )
