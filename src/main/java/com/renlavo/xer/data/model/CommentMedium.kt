/*
 * Holds one picture or video attached to a comment, with every field nullable.
 */
package com.renlavo.xer.data.model

data class CommentMedium(
    val id: Int?,
    val commentId: Int?,
    val pictureUrl: String?,
    val videoUrl: String?,
    val sort: String?,
    val createBy: Int?,
    val createTime: String?,
)
