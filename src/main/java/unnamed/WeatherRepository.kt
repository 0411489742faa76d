/*
 * Resolves the device location, then returns current weather from a short-lived cache, a fresh
 * network fetch or an older stale cache, in that order of preference. Location requests go through
 * a callback provider wrapped in a timed suspending call, and the provider is released on every
 * exit path. Fetched responses are normalised field by field from several possible layouts and
 * saved to the cache store before being returned. Failures are mapped to coded error results, not
 * thrown.
 */
package unnamed

import com.renlavo.xer.core.network.ApiException
import com.renlavo.xer.core.network.ApiService
import com.renlavo.xer.core.network.ErrorMapper
import com.renlavo.xer.core.network.requireData
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

class WeatherRepository @Inject constructor(
    private val apiService: ApiService,
    private val weatherCacheStore: WeatherCacheStore,
    private val aMapLocationHelper: LocationProvider
) : WeatherDataSource {

    companion object {
        private const val LOCATION_TIMEOUT_MS = 25_000L
        /**
         * Thirty minutes is 1,800,000 ms. A cache saved 20 minutes ago is served without a network
         * call unless a refresh is forced.
         */
        private const val REFRESH_WINDOW_MS = 30 * 60 * 1000L
        /**
         * Twenty-four hours is the limit for stale fallback. A cache saved 2 hours ago is
         * refetched, and if that fetch fails it is still returned with isStale set.
         */
        private const val CACHE_WINDOW_MS = 24 * 60 * 60 * 1000L

        private const val ERROR_LOCATION_TIMEOUT = -1101
        private const val ERROR_LOCATION_FAILED = -1102
        private const val ERROR_ADCODE_EMPTY = -1103
        private const val ERROR_DATA_EMPTY = -1105
        private const val ERROR_LOAD_FAILED = -1106
    }

    data class LocationSnapshot(val adcode: String, val city: String)

    override suspend fun getWeather(forceRefresh: Boolean): WeatherResult {
        val locationResult = locateWithTimeout()
        val location = locationResult.getOrElse { error ->
            return error.toFailure()
        }

        if (location.adcode.isBlank()) {
            return WeatherResult.Error(ERROR_ADCODE_EMPTY, "Location adcode is empty")
        }

        val now = System.currentTimeMillis()
        /**
         * A cached entry for a different adcode is discarded, so moving to another area always
         * goes through a fetch.
         */
        val cache = weatherCacheStore.loadCachedWeather()?.takeIf { it.adcode == location.adcode }
        val shouldUseRecentCache =
            !forceRefresh && cache != null && now - cache.lastSuccessMs <= REFRESH_WINDOW_MS
        if (shouldUseRecentCache) {
            return WeatherResult.Success(cache.toWeatherData(isStale = false))
        }

        var remoteWeather: WeatherData? = null
        var remoteError: WeatherResult.Error? = null
        try {
            val fetchedWeather = fetchWeather(location, now)
            weatherCacheStore.saveWeather(fetchedWeather)
            remoteWeather = fetchedWeather
        } catch (throwable: Throwable) {
            // This catch assigns remoteError whenever the fetch or save throws, so the fallback at
            // the end of the method applies only if neither variable is set.
            remoteError = throwable.toFailure()
        }

        if (remoteWeather != null) {
            return WeatherResult.Success(remoteWeather)
        }

        // Fall back to an older cached entry, marked as stale
        val canUseStaleCache = cache != null && now - cache.lastSuccessMs <= CACHE_WINDOW_MS
        if (canUseStaleCache) {
            return WeatherResult.Success(cache.toWeatherData(isStale = true))
        }

        return remoteError ?: WeatherResult.Error(ERROR_LOAD_FAILED, "Failed to fetch weather")
    }
    private suspend fun fetchWeather(location: LocationSnapshot, nowMs: Long): WeatherData {
        val response = apiService.getCurrentWeather(location.adcode).requireData()
        // The payload may carry the current reading as live, weatherInfo or the first element of
        // lives. The first non-null of these wins.
        val live = response.live ?: response.weatherInfo ?: response.lives?.firstOrNull()
        // Fields on the live object take priority over top-level response fields, and the
        // requested location is the last resort for adcode and city.
        val adcode = firstNonBlank(
            live?.adCode,
            live?.adcode,
            response.adCode,
            response.adcode,
            location.adcode
        )
        val city = firstNonBlank(
            live?.city,
            response.city,
            location.city
        )
        val temperature = firstNonBlank(
            live?.temperatureC,
            live?.temperature,
            response.temperatureC,
            response.temperature
        )
        val weather = firstNonBlank(
            live?.weatherText,
            live?.weather,
            response.weatherText,
            response.weather
        )
        val humidity = firstNonBlank(
            live?.humidity,
            response.humidity
        )
        val windDirection = firstNonBlank(
            live?.windDirection,
            live?.windDirectionLegacy,
            response.windDirection,
            response.windDirectionLegacy
        )
        val windPower = firstNonBlank(
            live?.windPower,
            live?.windPowerLegacy,
            response.windPower,
            response.windPowerLegacy
        )
        val reportTime = firstNonBlank(
            live?.reportTime,
            live?.reportTimeLegacy,
            response.reportTime,
            response.reportTimeLegacy
        )

        // A response with no city, temperature or weather text counts as empty. The exception is
        // caught in getWeather and may still lead to a stale-cache result.
        if (city.isBlank() && temperature.isBlank() && weather.isBlank()) {
            throw ApiException(code = ERROR_DATA_EMPTY, message = "Weather API returned empty data")
        }

        return WeatherData(
            adcode = adcode,
            city = city,
            temperatureC = temperature,
            weatherText = weather,
            humidity = humidity,
            windDirection = windDirection,
            windPower = windPower,
            reportTime = reportTime,
            fetchedAtMs = nowMs,
            isStale = false
        )
    }

    /**
     * Each value is trimmed before the check. For example, (null, "  ", " 21 ") gives "21", and
     * all-blank input gives an empty string.
     */
    private fun firstNonBlank(vararg values: String?): String {
        return values.firstNotNullOfOrNull { value ->
            value?.trim()?.takeIf { it.isNotEmpty() }
        }.orEmpty()
    }

    /**
     * The mapper supplies code and message, and the original throwable is kept as the error cause.
     */
    private fun Throwable.toFailure(): WeatherResult.Error {
        val mapped = ErrorMapper.toApiResultError(this)
        return WeatherResult.Error(mapped.code, mapped.message, this)
    }

    private suspend fun locateWithTimeout(): Result<LocationSnapshot> {
        return try {
            val location = withTimeout(LOCATION_TIMEOUT_MS) {
                // The isActive checks stop a late or repeated callback from resuming a
                // continuation that was already resumed or cancelled.
                suspendCancellableCoroutine { continuation ->
                    aMapLocationHelper.requestLocation(
                        onSuccess = { result ->
                            if (continuation.isActive) {
                                continuation.resume(
                                    LocationSnapshot(
                                        adcode = result.adCode.orEmpty(),
                                        city = result.city.orEmpty()
                                    )
                                )
                            }
                        },
                        onError = { message ->
                            if (continuation.isActive) {
                                continuation.resumeWithException(
                                    ApiException(
                                        code = ERROR_LOCATION_FAILED,
                                        message = message.ifBlank { "Location failed" }
                                    )
                                )
                            }
                        }
                    )
                    // On cancellation, including the timeout, the provider is released from inside
                    // the suspended call as well.
                    continuation.invokeOnCancellation {
                        aMapLocationHelper.release()
                    }
                }
            }
            // Releasing after success, timeout and any other failure keeps the provider from
            // staying active after each request.
            aMapLocationHelper.release()
            Result.success(location)
        } catch (timeout: TimeoutCancellationException) {
            aMapLocationHelper.release()
            Result.failure(
                ApiException(
                    code = ERROR_LOCATION_TIMEOUT,
                    message = "Location timeout after ${LOCATION_TIMEOUT_MS}ms",
                    cause = timeout,
                )
            )
        } catch (throwable: Throwable) {
            aMapLocationHelper.release()
            Result.failure(throwable)
        }
    }
}
