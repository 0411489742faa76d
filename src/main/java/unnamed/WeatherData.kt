package unnamed

/**
 * Weather for one area (adcode) as the home drawer shows it; the same nine fields are what
 * WeatherCacheStore (the cache store) keeps. [isStale] marks an older cached entry used because a
 * fresh fetch failed.
 */
data class WeatherData(
    val adcode: String,
    val city: String,
    val temperatureC: String,
    val weatherText: String,
    val humidity: String,
    val windDirection: String,
    val windPower: String,
    val reportTime: String,
    val fetchedAtMs: Long,
    val isStale: Boolean = false
)

/**
 * Outcome of one weather load.
 */
sealed class WeatherResult {
    data class Success(val data: WeatherData) : WeatherResult()
    data class Error(val code: Int, val message: String, val cause: Throwable? = null) : WeatherResult()
}

/**
 * Source of the current weather at the device's location.
 */
interface WeatherDataSource {
    /** [forceRefresh] skips the 30-minute cache. */
    suspend fun getWeather(forceRefresh: Boolean): WeatherResult
}
