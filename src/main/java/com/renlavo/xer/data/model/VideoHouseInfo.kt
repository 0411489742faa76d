/*
 * Carries the house details embedded in a video list entry; every property is nullable and
 * defaults to null, so a payload missing any key still builds an instance.
 */
package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson reads bed_type into bedType; every other property comes from a JSON key spelled exactly
 * like its name.
 */
data class VideoHouseInfo(
    val houseId: Int? = null,
    val ahrId: Int? = null,
    val ahrTitle: String? = null,
    val ahrSubtitle: String? = null,
    val ahrCover: String? = null,
    val price: Int? = null,
    val stock: Int? = null,
    val distance: String? = null,
    val ahrArea: Double? = null,
    val ahrBed: Int? = null,
    val ahrNumber: Int? = null,
    val ahrHomeNum: Int? = null,
    val ahrHallNum: Int? = null,
    val ahrToiletNum: Int? = null,
    @SerializedName("bed_type") val bedType: String? = null,
    val window: Int? = null,
    val ahrCommunity: String? = null,
    val ahrAddress: String? = null,
    val ahrCity: String? = null,
    val ahrProvince: String? = null,
    val ahrZone: String? = null,
    val ahrLat: String? = null,
    val ahrLng: String? = null,
    val telephones: List<VideoTelephone>? = null
)
