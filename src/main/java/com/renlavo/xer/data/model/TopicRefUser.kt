/*
 * Pairs a user's name, avatar path and id with a note id; every field is nullable and defaults to
 * null.
 */
package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

data class TopicRefUser(
    @SerializedName("headImgPath") val headImgPath: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("noteId") val noteId: Int? = null,
    @SerializedName("userId") val userId: Int? = null
)
