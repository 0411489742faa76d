package unnamed

/**
 * The defaults describe an idle state with no data; a null error means none.
 */
data class HomeDrawerWeatherUiState(
    val isLoading: Boolean = false,
    val city: String = "",
    val weatherText: String = "",
    val temperatureC: String = "",
    val isStale: Boolean = false,
    val partnerMessages: List<String> = emptyList(),
    val error: String? = null
)
