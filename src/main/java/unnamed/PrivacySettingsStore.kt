/*
 * Stores four on/off privacy and notification settings in a Preferences DataStore file named
 * "settings". Each setting is read through a Flow that defaults to false when unset, and written
 * through a suspend setter that edits the same store, so a completed write reaches the matching
 * flow.
 */
package unnamed

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * The delegate keeps one DataStore per process for this file; a second DataStore on the same file
 * would fail, so every read and write here goes through this property.
 */
private val Context.settingsDataStore by preferencesDataStore(name = "settings")

class PrivacySettingsStore @Inject constructor(
    @ApplicationContext private val appContext: Context
) {
    // Changing a key string orphans its stored value, and that setting reads as false again.
    object PrivacySettingsKeys {
        val personalizedRecommendationKey: Preferences.Key<Boolean> = booleanPreferencesKey("personalized_recommendation_v2")
        val newMessageNotificationKey: Preferences.Key<Boolean> = booleanPreferencesKey("new_message_notification_v2")
        val inAppBannerKey: Preferences.Key<Boolean> = booleanPreferencesKey("in_app_banner_notification_v2")
        val umengPrivacyAcceptedKey: Preferences.Key<Boolean> = booleanPreferencesKey("umeng_privacy_accepted_v1")
    }

    // distinctUntilChanged suppresses emissions when only another key changed; this applies to
    // each of the four flows.
    val personalizedRecommendationFlow: Flow<Boolean> = appContext.settingsDataStore.data.map { prefs ->
        prefs[PrivacySettingsKeys.personalizedRecommendationKey] ?: false
    }.distinctUntilChanged()

    val newMessageNotificationFlow: Flow<Boolean> = appContext.settingsDataStore.data.map { prefs ->
        prefs[PrivacySettingsKeys.newMessageNotificationKey] ?: false
    }.distinctUntilChanged()

    val inAppBannerFlow: Flow<Boolean> = appContext.settingsDataStore.data.map { prefs ->
        prefs[PrivacySettingsKeys.inAppBannerKey] ?: false
    }.distinctUntilChanged()

    val umengPrivacyAcceptedFlow: Flow<Boolean> = appContext.settingsDataStore.data.map { prefs ->
        prefs[PrivacySettingsKeys.umengPrivacyAcceptedKey] ?: false
    }.distinctUntilChanged()

    // edit suspends until the change is written; if writing throws, the exception reaches the
    // caller and the stored value stays as it was.
    suspend fun setPersonalizedRecommendationEnabled(enabled: Boolean) {
        appContext.settingsDataStore.edit { prefs ->
            prefs[PrivacySettingsKeys.personalizedRecommendationKey] = enabled
        }
    }

    suspend fun setNewMessageNotificationEnabled(enabled: Boolean) {
        appContext.settingsDataStore.edit { prefs ->
            prefs[PrivacySettingsKeys.newMessageNotificationKey] = enabled
        }
    }

    suspend fun setInAppBannerEnabled(enabled: Boolean) {
        appContext.settingsDataStore.edit { prefs ->
            prefs[PrivacySettingsKeys.inAppBannerKey] = enabled
        }
    }

    suspend fun setUmengPrivacyAccepted(accepted: Boolean) {
        appContext.settingsDataStore.edit { prefs ->
            prefs[PrivacySettingsKeys.umengPrivacyAcceptedKey] = accepted
        }
    }
}
