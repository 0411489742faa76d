/*
 * Carries a level-two comment's ids, user names and content; every field may be null.
 */
package com.renlavo.xer.data.model

data class LevelTwoCommentItem(
    val commentId: Int?,
    val levelTwoCommentId: Int?,
    val uId: Int?,
    val userName: String?,
    val quiltUserId: Int?,
    val quiltUserName: String?,
    val commentContent: String?
)
