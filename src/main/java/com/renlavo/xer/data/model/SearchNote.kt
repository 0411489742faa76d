/*
 * Holds one search-result note: its text, media URLs, author, price and counts. Only noteId,
 * publishType and collect are non-null.
 */
package com.renlavo.xer.data.model

data class SearchNote(
    val noteId: Int,
    val noteTitle: String?,
    val publishContent: String?,
    val city: String?,
    val pictureUrl: String?,
    val publishType: Int,
    val videoUrl: String?,
    val createTime: Long?,
    val headImgPath: String?,
    val price: String?,
    val name: String?,
    val topicName: String?,
    val ahrHomeNum: Int?,
    val collect: Int,
    val bedType: String?,
    val houseId: String?,
    val likes: Int?,
)
