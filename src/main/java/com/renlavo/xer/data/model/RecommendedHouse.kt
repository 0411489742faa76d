/*
 * Holds one recommended house as Gson reads it from JSON, with most properties bound to snake_case
 * keys through SerializedName.
 */
package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves that property null. Properties
 * without SerializedName, such as price, window, collectId and date, match JSON keys spelled
 * exactly like the property. Equality and copy cover all properties.
 */
data class RecommendedHouse(
    @SerializedName("ahr_id") val ahrId: Int?,
    @SerializedName("house_id") val houseId: Int?, // 房源ID
    @SerializedName("ahr_title") val ahrTitle: String?,
    @SerializedName("ahr_cover") val ahrCover: String?,
    @SerializedName("ahr_zone") val ahrZone: String?,
    @SerializedName("ahr_community") val ahrCommunity: String?,
    @SerializedName("ahr_province") val ahrProvince: String?,
    @SerializedName("ahr_city") val ahrCity: String?,
    @SerializedName("ahr_address") val ahrAddress: String?,
    @SerializedName("ahr_area") val ahrArea: Double?,
    @SerializedName("ahr_number") val ahrNumber: Int?,
    @SerializedName("ahr_home_num") val ahrHomeNum: Int?,
    @SerializedName("ahr_bed") val ahrBed: Int?,
    @SerializedName("ahr_toilet_num") val ahrToiletNum: Int?,
    val price: Int?,
    @SerializedName("tags_name") val tagsName: String?,
    val window: Int?,
    val collectId: Int?,
    @SerializedName("ahr_resource_source") val ahrResourceSource: Int?, // 资源来源
    @SerializedName("is_predetermine") val isPredetermine: String?,
    @SerializedName("ahr_s_id") val ahrSId: Int?,
    @SerializedName("ahr_recommend") val ahrRecommend: String?,
    @SerializedName("lock_id") val lockId: String?,
    val date: Long?
)
