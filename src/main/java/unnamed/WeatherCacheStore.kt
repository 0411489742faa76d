/*
 * Caches the latest weather reading in the app's preferences DataStore, one key per field.
 * saveWeather writes every field in one edit and stamps both timestamps with the fetch time.
 * loadCachedWeather reads a single snapshot, rejects it when the adcode is blank or no positive
 * success time exists, and fills missing text fields with empty strings. CachedWeather then
 * converts back to WeatherData with a staleness flag the caller chooses.
 */
package unnamed

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.first

/**
 * Persists the last successful weather read.
 */
class WeatherCacheStore @Inject constructor(@param:ApplicationContext private val appContext: Context) {

    /** Last successfully cached weather. */
    data class CachedWeather(
        val adcode: String,
        val city: String,
        val temperatureC: String,
        val weatherText: String,
        val humidity: String,
        val windDirection: String,
        val windPower: String,
        val reportTime: String,
        val fetchedAtMs: Long,
        val lastSuccessMs: Long
    ) {
        /**
         * lastSuccessMs is not carried over; the caller decides isStale.
         */
        fun toWeatherData(isStale: Boolean) = WeatherData(
            adcode = adcode,
            city = city,
            temperatureC = temperatureC,
            weatherText = weatherText,
            humidity = humidity,
            windDirection = windDirection,
            windPower = windPower,
            reportTime = reportTime,
            fetchedAtMs = fetchedAtMs,
            isStale = isStale
        )
    }

    /**
     * Takes only the first emission of the data flow, so this reads the stored values once instead
     * of observing later changes.
     */
    suspend fun loadCachedWeather(): CachedWeather? {
        val prefs = appContext.dataStore.data.first()
        val adcode = prefs[WeatherPrefKeys.ADCODE_KEY] ?: ""
        // A missing adcode reads as an empty string, so a store that was never saved returns null
        // here.
        if (adcode.isBlank()) return null
        val fetched = prefs[WeatherPrefKeys.FETCHED_AT_KEY] ?: 0L
        // A missing success key falls back to the fetch time; e.g. fetched 1000 with no success
        // key gives 1000, while both missing give 0, which the next check rejects.
        val success = prefs[WeatherPrefKeys.SUCCESS_KEY] ?: fetched
        // Without a success timestamp the cache is unusable
        if (success <= 0L) return null
        // Text fields absent from storage become empty strings instead of failing the load.
        return CachedWeather(
            adcode = adcode,
            city = prefs[WeatherPrefKeys.CITY_KEY] ?: "",
            temperatureC = prefs[WeatherPrefKeys.TEMPERATURE_KEY] ?: "",
            weatherText = prefs[WeatherPrefKeys.WEATHER_TEXT_KEY] ?: "",
            humidity = prefs[WeatherPrefKeys.HUMIDITY_KEY] ?: "",
            windDirection = prefs[WeatherPrefKeys.WIND_DIRECTION_KEY] ?: "",
            windPower = prefs[WeatherPrefKeys.WIND_POWER_KEY] ?: "",
            reportTime = prefs[WeatherPrefKeys.REPORT_TIME_KEY] ?: "",
            fetchedAtMs = fetched,
            lastSuccessMs = success
        )
    }

    suspend fun saveWeather(weather: WeatherData) {
        // All assignments in the edit block are committed together, so a later load never sees old
        // and new fields mixed.
        appContext.dataStore.edit { prefs ->
            prefs[WeatherPrefKeys.ADCODE_KEY] = weather.adcode
            prefs[WeatherPrefKeys.CITY_KEY] = weather.city
            prefs[WeatherPrefKeys.TEMPERATURE_KEY] = weather.temperatureC
            prefs[WeatherPrefKeys.WEATHER_TEXT_KEY] = weather.weatherText
            prefs[WeatherPrefKeys.HUMIDITY_KEY] = weather.humidity
            prefs[WeatherPrefKeys.WIND_DIRECTION_KEY] = weather.windDirection
            prefs[WeatherPrefKeys.WIND_POWER_KEY] = weather.windPower
            prefs[WeatherPrefKeys.REPORT_TIME_KEY] = weather.reportTime
            prefs[WeatherPrefKeys.FETCHED_AT_KEY] = weather.fetchedAtMs
            // After a save both timestamps hold the same value, so the next load gives
            // lastSuccessMs equal to fetchedAtMs.
            prefs[WeatherPrefKeys.SUCCESS_KEY] = weather.fetchedAtMs
        }
    }

    /**
     * These names are the keys actually stored on disk; renaming one makes values saved under the
     * old name unreachable.
     */
    object WeatherPrefKeys {
        val ADCODE_KEY = stringPreferencesKey("last_adcode")
        val CITY_KEY = stringPreferencesKey("last_city")
        val TEMPERATURE_KEY = stringPreferencesKey("last_temperature_c")
        val WEATHER_TEXT_KEY = stringPreferencesKey("last_weather_text")
        val HUMIDITY_KEY = stringPreferencesKey("last_humidity")
        val WIND_DIRECTION_KEY = stringPreferencesKey("last_wind_direction")
        val WIND_POWER_KEY = stringPreferencesKey("last_wind_power")
        val REPORT_TIME_KEY = stringPreferencesKey("last_report_time")
        /**
         * The two timestamps use long keys, unlike the string keys above, and are read back as
         * Long.
         */
        val FETCHED_AT_KEY = longPreferencesKey("last_fetched_at_ms")
        val SUCCESS_KEY = longPreferencesKey("last_success_ms")
    }
}
