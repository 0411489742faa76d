/*
 * Holds one blogger search result; only userId is guaranteed non-null.
 */
package com.renlavo.xer.data.model

data class SearchBlogger(
    val userId: Int,
    val name: String?,
    val headImgPath: String?,
    val userFansId: Int?
)
