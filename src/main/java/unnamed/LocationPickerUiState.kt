package unnamed

/**
 * State of the location picker: the device fix, the map centre, nearby places, the keyword
 * search and the selection.
 */
data class LocationPickerUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val currentLocation: LocationData? = null,
    val selectedLocation: LocationData? = null,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val nearbyPois: List<LocationData> = emptyList(),
    val searchResults: List<LocationData> = emptyList(),
    val keyword: String = "",
)
