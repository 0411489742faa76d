/*
 * Media entry tied to a note by noteId; only the URL and objectFit fields are nullable.
 */
package com.renlavo.xer.data.model

data class NoteMedia(
    val id: Int,
    val noteId: Int,
    val pictureUrl: String?,
    val videoUrl: String?,
    val videoTranscodingUrl: String?,
    val objectFit: String?,
    val sort: Int
)
