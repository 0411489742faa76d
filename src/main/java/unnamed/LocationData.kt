package unnamed

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A place picked on the location picker; handed back through the saved state as
 * "selected_location".
 */
@Parcelize
data class LocationData(
    val name: String,
    val address: String,
    val latitude: Double,
    val longitude: Double,
    val city: String = "",
    val district: String = "",
    val poiId: String = "",
) : Parcelable
