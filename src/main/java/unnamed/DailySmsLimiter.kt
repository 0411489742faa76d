/*
 * Counts messages per trimmed address for the current day and reports whether an address has
 * reached 20. Counts persist in a DataStore as a JSON object string beside a day stamp, and
 * whenever the stored stamp differs from today's key the counts are treated as empty. Reads go
 * through fetchTodayCounts, which also resets storage on a new day, while incrementCount reads,
 * updates and writes inside one edit call. The date comes from an injected provider, which the
 * injected constructor sets to the system clock.
 */
package unnamed

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.google.gson.JsonObject
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.flow.first

class DailySmsLimiter(private val dataStore: DataStore<Preferences>, private val todayProvider: () -> LocalDate, private val gson: Gson) {
    @Inject
    constructor(@ApplicationContext context: Context) : this(dataStore = PreferencesStores.dataStore(context), todayProvider = ::currentDate, gson = Gson())

    public companion object {
        private fun currentDate(): LocalDate {
            return LocalDate.now()
        }
    }

    /**
     * BASIC_ISO_DATE gives eight digits, year then month then day, with no separators.
     */
    public fun todayKey(): String = todayProvider().format(DateTimeFormatter.BASIC_ISO_DATE)

    private suspend fun fetchTodayCounts(): Map<String, Int> {
        val today = todayKey()
        val data = dataStore.data.first()
        if (data[PreferenceKeys.DAY_KEY] == today) return parseCounts(data[PreferenceKeys.COUNTS_KEY])
        // A new day starts with an empty set of counts
        dataStore.edit { preferences ->
            preferences[PreferenceKeys.DAY_KEY] = today
            preferences[PreferenceKeys.COUNTS_KEY] = "{}"
        }
        return emptyMap()
    }

    public suspend fun getCount(address: String): Int {
        val key = normalize(address) ?: return 0
        return fetchTodayCounts()[key] ?: 0
    }

    public suspend fun isOverLimit(address: String): Boolean {
        // Reaching 20 already counts as over, so after the twentieth increment this returns true.
        return getCount(address) >= 20
    }

    private fun normalize(address: String): String? {
        // Blank or whitespace-only addresses give null, so callers return 0 without reading or
        // writing storage.
        return address.trim().takeIf { it.isNotEmpty() }
    }

    private fun parseCounts(raw: String?): Map<String, Int> {
        if (raw.isNullOrBlank()) return LinkedHashMap()
        return try {
            val json = gson.fromJson(raw, JsonObject::class.java) ?: return LinkedHashMap()
            // Non-numeric values become 0 and are dropped like other non-positive counts, so a
            // stored {"a":3,"b":"x"} yields only a=3.
            LinkedHashMap<String, Int>(json.entrySet().mapNotNull { (key, value) -> runCatching { value.asInt }.getOrDefault(0).takeIf { it > 0 }?.let { key to it } }.toMap())
        } catch (e: Exception) {
            LinkedHashMap()
        }
    }

    public suspend fun incrementCount(address: String): Int {
        val key = normalize(address) ?: return 0
        val today = todayKey()
        var newCount = 0
        dataStore.edit { preferences ->
            val counts = if (preferences[PreferenceKeys.DAY_KEY] == today) parseCounts(preferences[PreferenceKeys.COUNTS_KEY]).toMutableMap() else LinkedHashMap()
            newCount = (counts[key] ?: 0) + 1
            counts[key] = newCount
            preferences[PreferenceKeys.DAY_KEY] = today
            preferences[PreferenceKeys.COUNTS_KEY] = gson.toJson(counts)
        }
        // Set inside the edit lambda, so this is the value just persisted.
        return newCount
    }

    private object PreferenceKeys {
        public val DAY_KEY: Preferences.Key<String> = stringPreferencesKey(name = "sms_daily_limit_day_v1")

        public val COUNTS_KEY: Preferences.Key<String> = stringPreferencesKey(name = "sms_daily_limit_counts_json_v1")
    }
}
