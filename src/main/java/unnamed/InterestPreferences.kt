package unnamed

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class InterestPreferences @Inject constructor(
    @ApplicationContext val context: Context
) {
    object Keys {
        val HAS_SHOWN_INTEREST_KEY = booleanPreferencesKey("has_shown_interest_selection")
    }

    /**
     * Maps each preferences snapshot to the flag, which reads false until it is written.
     */
    val preferencesFlow: DataFlow<Boolean> = InterestFlow(AppDataStores.dataStoreOf(context).data)

    suspend fun hasShownInterest(): Boolean {
        // Reads only the first emitted snapshot. An unset key counts as not shown.
        return AppDataStores.dataStoreOf(context).data.firstEmitted()[Keys.HAS_SHOWN_INTEREST_KEY] ?: false
    }

    suspend fun markInterestShown() {
        AppDataStores.dataStoreOf(context).edit { preferences ->
            preferences[Keys.HAS_SHOWN_INTEREST_KEY] = true
        }
    }

    /**
     * Emits on every preferences change, including changes to unrelated keys, so the same value
     * can repeat.
     */
    class InterestFlow(
        val flow: DataFlow<Preferences>
    ) : DataFlow<Boolean> {
        override suspend fun collect(collector: DataFlowCollector<Boolean>) {
            flow.collect { preferences ->
                collector.emit(preferences[Keys.HAS_SHOWN_INTEREST_KEY] ?: false)
            }
        }
    }
}
