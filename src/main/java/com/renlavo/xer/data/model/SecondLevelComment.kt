package com.renlavo.xer.data.model

/**
 * Every field is nullable, including both ids, so callers must handle missing values.
 */
data class SecondLevelComment(
    val commentId: Int?,          // 父级comment的id
    val levelTwoCommentId: Int?,  // 二级评论的id
    val uId: Int?,                // 二级评论者的id
    val userName: String?,        // 二级评论者的用户名
    val quiltUserId: Int?,        // 引用的用户id
    val quiltUserName: String?,   // 引用的用户名
    val commentContent: String?   // 评论内容
)
