package unnamed

/**
 * Where a note or video was published (VideoInfo.locationInfo). The feed and the note detail
 * fill city, province, address, the place name and coordinates (plus the IP city/province); an
 * edited video keeps district and POI fields from the old value.
 */
data class PublishedLocation(
    val city: String = "",
    val province: String = "",
    val district: String = "",
    val address: String = "",
    val name: String = "", // place name (the note's "position")
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val poiName: String = "",
    val poiAddress: String = "",
    val ipCity: String = "",
    val ipProvince: String = "",
)
