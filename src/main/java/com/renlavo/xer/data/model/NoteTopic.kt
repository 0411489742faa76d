/*
 * Pairs a note's title and published content with a name and head image.
 */
package com.renlavo.xer.data.model

data class NoteTopic(
    val noteId: Int?,
    val noteTitle: String?,
    val publishContent: String?,
    val headImgPath: String?,
    val name: String?
)
