/*
 * Keeps the signed-in user's UserInfo as one JSON string in a preferences DataStore and mirrors
 * the last value read or written in a volatile field. Reads pass from the store through decoding
 * and duplicate suppression to an onEach that refreshes that field. Writes set the field first and
 * then edit the store, so currentUser() reflects a save or clear before the disk write finishes.
 */
package unnamed

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.renlavo.xer.data.model.UserInfo
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

private val Context.userDataStore by preferencesDataStore(name = "user")

/**
 * The signed-in user's UserInfo (saved at login by AuthRepository), kept as JSON in the "user"
 * DataStore. userFlow()/userInfoFlow() read the stored value; currentUser()/cachedUser() give the
 * last value known in memory without suspending; getUserInfo() is the same as a StateFlow.
 */
class UserStore @Inject constructor(
    @ApplicationContext private val appContext: Context
) {
    private val gson = Gson()
    private val userKey = stringPreferencesKey("user_info_json")
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var cached: UserInfo? = null

    private val storedUser: Flow<UserInfo?> = appContext.userDataStore.data
        .map { prefs ->
            val json = prefs[userKey]
            // A missing or blank value, or JSON that Gson cannot parse, becomes null instead of an
            // error, so the flow keeps emitting.
            if (json.isNullOrBlank()) null
            else runCatching { gson.fromJson(json, UserInfo::class.java) }.getOrNull()
        }
        .distinctUntilChanged()
        .onEach { user -> cached = user }

    // Eager sharing on the IO scope keeps storedUser collected for the store's whole life, which
    // is what keeps cached current even when nobody observes a flow.
    private val userState: StateFlow<UserInfo?> = storedUser.stateIn(scope, SharingStarted.Eagerly, null)

    fun userFlow(): Flow<UserInfo?> = storedUser

    fun userInfoFlow(): Flow<UserInfo?> = storedUser

    fun getUserInfo(): StateFlow<UserInfo?> = userState

    fun currentUser(): UserInfo? = cached

    fun cachedUser(): UserInfo? = currentUser()

    suspend fun saveUserInfo(userInfo: UserInfo) {
        // Set before the edit so currentUser() sees the new user at once; the later store emission
        // writes the same value again.
        cached = userInfo
        appContext.userDataStore.edit { prefs -> prefs[userKey] = gson.toJson(userInfo) }
    }

    suspend fun clear() {
        cached = null
        appContext.userDataStore.edit { prefs -> prefs.remove(userKey) }
    }
}
