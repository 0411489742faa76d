/*
 * Models one followed blogger; every field is nullable, so readers must handle absent values.
 */
package com.renlavo.xer.data.model

data class FollowedBlogger(
    val userId: Int?,
    val name: String?,
    val headImgPath: String?
)
