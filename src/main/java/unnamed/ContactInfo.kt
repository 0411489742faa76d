package unnamed

/**
 * The homestay (house) card attached to a video (VideoInfo.houseInfo). price is in cents.
 */
data class ContactInfo(
    val houseId: Int,
    val houseName: String = "",
    val ahrId: Int = 0,
    val title: String = "",
    val subtitle: String = "",
    val cover: String = "",
    val price: Int = 0,
    val address: String = "",
    val city: String = "",
    val community: String = "",
    val distance: String = "",
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val phones: List<String> = emptyList(),
)
