/*
 * Carries one video note as mapped by Gson: its title, media URLs, author, counts of likes,
 * collects, comments and shares, and where it was posted, with lat and lng kept as strings.
 */
package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only noteId is required; every other field defaults to null, and only headImgPath reads a
 * differently named JSON key, head_img_path.
 */
data class VideoNoteInfo(
    val noteId: Int,

    val noteTitle: String? = null,

    val videoUrl: String? = null,

    val pictureUrl: String? = null,

    val createBy: Int? = null,

    val name: String? = null,

    @SerializedName("head_img_path")
    val headImgPath: String? = null,

    val likes: Int? = null,

    val likesTotality: Int? = null,

    val collectTotality: Int? = null,

    val commentTotality: Int? = null,

    val shareTotality: Int? = null,

    val userFansNum: Int? = null,

    val objectFit: String? = null,

    val isMall: Int? = null,

    val houseId: Int? = null,

    val publishContent: String? = null,

    val city: String? = null,

    val province: String? = null,

    val zone: String? = null,

    val address: String? = null,

    val position: String? = null,

    val lat: String? = null,

    val lng: String? = null,

    val community: String? = null,

    val ipCity: String? = null,

    val ipProvince: String? = null
)
