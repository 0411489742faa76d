package unnamed

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * The launch gate's two flags, kept in AppLaunchPrefs' "app_launch" DataStore: whether the user
 * accepted the privacy policy and whether the welcome pages were seen. A flag never stored reads
 * as false.
 */
class AppLaunchStore @Inject constructor(
    @ApplicationContext private val appContext: Context
) {
    private val dataStore = AppLaunchPrefs.getDataStore(appContext)

    private val privacyAcceptedKey = booleanPreferencesKey("privacy_accepted")
    private val welcomeSeenKey = booleanPreferencesKey("welcome_seen")

    val privacyAcceptedFlow: Flow<Boolean> = dataStore.data
        .map { prefs -> prefs[privacyAcceptedKey] ?: false }
        .distinctUntilChanged()

    val welcomeSeenFlow: Flow<Boolean> = dataStore.data
        .map { prefs -> prefs[welcomeSeenKey] ?: false }
        .distinctUntilChanged()

    suspend fun setPrivacyAccepted(accepted: Boolean) {
        dataStore.edit { prefs -> prefs[privacyAcceptedKey] = accepted }
    }

    suspend fun setWelcomeSeen(seen: Boolean) {
        dataStore.edit { prefs -> prefs[welcomeSeenKey] = seen }
    }
}
