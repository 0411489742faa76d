/*
 * Holds a record of nullable fields, each defaulting to null, and builds three display strings
 * from a few of them. Each formatter replaces missing values with zero or empty text, so it never
 * throws on null.
 */
package com.renlavo.xer.data.model

data class XiedouHouse(
    val date: Long? = null,
    val ahr_resource_source: Int? = null,
    val house_id: Int? = null,
    val is_predetermine: String? = null,
    val ahr_home_num: Int? = null,
    val collectId: Int? = null,
    val bed_type: String? = null,
    val ahr_area: Double? = null,
    val ahr_cover: String? = null,
    val ahr_number: Int? = null,
    val ahr_province: String? = null,
    val ahr_city: String? = null,
    val ahr_zone: String? = null,
    val price: Int? = null,
    val ahr_recommend: String? = null,
    val ahr_id: Int? = null,
    val ahr_title: String? = null,
    val ahr_community: String? = null,
    val window: Int? = null,
    val ahr_address: String? = null
) {
    fun getHouseDetailText(): String {
        // toInt truncates, so 25.8 becomes "25m²".
        val area = "${ahr_area?.toInt() ?: 0}m²"
        val people = "${ahr_number ?: 0}人"
        val room = "${ahr_home_num ?: 0}室"
        // Null counts as 0, so null or non-positive values give the second text.
        val windowText = if ((window ?: 0) > 0) "有窗" else "无窗"
        // Null leaves an empty piece and a trailing space.
        val bedType = "${bed_type ?: ""}"
        return "$area $people $room $windowText $bedType"
    }

    fun getLocationText(): String {
        val zone = ahr_zone ?: ""
        val community = ahr_community ?: ""
        // The separator stays even when both parts are missing.
        return "$zone · $community"
    }

    fun getPriceText(): String {
        val priceYuan = (price ?: 0) / 100.0
        // %.0f rounds half up: 12345 gives 123.45, shown as "¥123".
        return "¥${String.format("%.0f", priceYuan)}"
    }
}
