/*
 * Persists a single boolean flag in the context's preferences data store and exposes it both as a
 * one-shot read and as a flow. Both paths treat a missing key as false. markInterestShown only
 * ever writes true, so this class cannot reset the flag.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.FlowCollector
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
     * The flow is cold: each collector starts its own collection of the store's data and receives
     * the flag again on every emission.
     */
    val preferencesFlow: Flow<Boolean> = InterestFlow(context.dataStoreOf().data)

    suspend fun hasShownInterest(): Boolean {
        return context.dataStoreOf().data.first()[Keys.HAS_SHOWN_INTEREST_KEY] ?: false
    }

    suspend fun markInterestShown() {
        context.dataStoreOf().edit { preferences ->
            preferences[Keys.HAS_SHOWN_INTEREST_KEY] = true
        }
    }

    class InterestFlow(
        val flow: Flow<Preferences>
    ) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            flow.collect { preferences ->
                collector.emit(preferences[Keys.HAS_SHOWN_INTEREST_KEY] ?: false)
            }
        }
    }
}
