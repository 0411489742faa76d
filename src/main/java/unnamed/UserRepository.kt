/*
 * Stores the current user as Gson JSON under one preferences key in the DataStore behind
 * sessionDataStore, and exposes it as a flow. Each save or clear sets cachedUser first, then edits
 * the store. userFlow decodes each emission, drops repeats and writes the result back into
 * cachedUser, so the cache holds whichever of these ran last.
 */
package unnamed

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.renlavo.xer.data.model.XiedouInfo
import com.renlavo.xer.data.model.XiedouUser
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

public class UserRepository @Inject constructor(@ApplicationContext private val appContext: Context) {

    @Volatile
    private var cachedUser: XiedouUser? = null
    private val gson: Gson = Gson()

    public val userFlow: Flow<XiedouUser?> = appContext.sessionDataStore.data
        .map { prefs ->
            val json = prefs[UserPreferenceKeys.userJsonKey]
            // A missing or blank value means no user is stored.
            if (json.isNullOrBlank()) {
                return@map null
            }
            // A value Gson cannot parse yields null instead of ending the flow with an exception.
            runCatching {
                gson.fromJson<XiedouUser>(json, XiedouUser::class.java)
            }.getOrNull()
        }
        .distinctUntilChanged()
        .onEach { user ->
            cachedUser = user
        }

    public suspend fun saveUserInfo(userInfo: XiedouInfo) {
        // Only the nested user is kept; the rest of userInfo is not stored.
        val profile = userInfo.xiedouUser

        cachedUser = profile
        appContext.sessionDataStore.edit { prefs ->
            prefs[UserPreferenceKeys.userJsonKey] = gson.toJson(profile)
        }
    }

    public suspend fun saveUser(user: XiedouUser) {
        cachedUser = user
        appContext.sessionDataStore.edit { prefs ->
            prefs[UserPreferenceKeys.userJsonKey] = gson.toJson(user)
        }
    }

    public suspend fun clearUser() {
        cachedUser = null
        // Removing the key makes userFlow emit null.
        appContext.sessionDataStore.edit { prefs ->
            prefs.remove(UserPreferenceKeys.userJsonKey)
        }
    }

    public object UserPreferenceKeys {

        public val userJsonKey: Preferences.Key<String> = stringPreferencesKey("xiedou_json")
    }
}
