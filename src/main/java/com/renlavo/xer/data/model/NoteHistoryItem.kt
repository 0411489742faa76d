/*
 * Immutable record of one note in a history listing, with all twenty-one fields nullable.
 */
package com.renlavo.xer.data.model

/**
 * Callers must null-check every value; lat and lng are strings, so numeric use needs parsing.
 */
data class NoteHistoryItem(
    val noteTitle: String?,
    val address: String?,
    val publishContent: String?,
    val lng: String?,
    val city: String?,
    val ipCity: String?,
    val likesTotality: Int?,
    val ip: String?,
    val pictureUrl: String?,
    val noteId: Int?,
    val community: String?,
    val publishType: Int?,
    val province: String?,
    val zone: String?,
    val headImgPath: String?,
    val name: String?,
    val ipProvince: String?,
    val topicName: String?,
    val position: String?,
    val lat: String?,
    val likes: Int?
)
