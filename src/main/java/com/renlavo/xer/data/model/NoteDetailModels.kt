/*
 * Turns a loosely typed map of house fields into a HouseInfo. Numbers are read as any Number and
 * truncated to Int, and price is divided by 100. Display tags are built from the fields that are
 * present. The result is null when the map is null or empty, or when no id, name or cover is
 * present.
 */
package com.renlavo.xer.data.model

/**
 * HouseInfo 扩展值
 */
fun Map<String, Any>?.toHouseInfo(): HouseInfo? {
    if (this == null || this.isEmpty()) return null
    val ahrId = (this["ahrId"] as? Number)?.toInt()
    // When houseId is missing or not a number, ahrId is used instead, so ahrId 42 with no houseId
    // gives "42".
    val houseId = (this["houseId"] as? Number)?.toInt()?.toString() ?: ahrId?.toString()
    val name = this["ahrTitle"] as? String
    val cover = this["ahrCover"] as? String
    // Integer division drops the remainder, so 1999 becomes 19, and a missing price becomes 0.
    val price = ((this["price"] as? Number)?.toInt() ?: 0) / 100
    val area = (this["ahrArea"] as? Number)?.toInt()
    val bedNum = (this["ahrBed"] as? Number)?.toInt()
    val hallNum = (this["ahrHallNum"] as? Number)?.toInt()
    val toiletNum = (this["ahrToiletNum"] as? Number)?.toInt()
    val address = this["ahrCommunity"] as? String
    val bedType = this["bed_type"] as? String
    val personNum = (this["ahrNumber"] as? Number)?.toInt()
    val roomNum = (this["ahrHomeNum"] as? Number)?.toInt()
    val window = ((this["window"] as? Number)?.toInt() ?: 0) > 0
    val stock = (this["stock"] as? Number)?.toInt()
    
    // Tags follow a fixed order, so area 25 and personNum 2 give ["25m²", "2人"].
    val tags = mutableListOf<String>()
    if (area != null) tags.add("${area}m²")
    if (personNum != null) tags.add("${personNum}人")
    if (roomNum != null) tags.add("${roomNum}室")
    if (bedType != null) tags.add(bedType)
    if (window) tags.add("有窗")

    // At least one of houseId, name or cover must be non-empty. Otherwise every other parsed field
    // is discarded.
    if (!houseId.isNullOrEmpty() || !name.isNullOrEmpty() || !cover.isNullOrEmpty()) {
        return HouseInfo(
            houseId,
            ahrId,
            name,
            price.toString(),
            null,
            cover,
            if (tags.isNotEmpty()) tags else null,
            area,
            bedNum,
            hallNum,
            toiletNum,
            address,
            personNum,
            roomNum,
            bedType,
            window,
            stock,
            null
        )
    }
    return null
}
