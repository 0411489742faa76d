/*
 * Ties nullable note and user ids to a name and head image.
 */
package com.renlavo.xer.data.model

data class NoteTopicItem(
    val headImgPath:String?,
    val name:String?,
    val noteId:Int?,
    val userId:Int?
)
