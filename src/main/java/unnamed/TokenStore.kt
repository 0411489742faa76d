package unnamed

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.first

private val Context.tokenDataStore by preferencesDataStore(name = "token")

/**
 * The login token (userToken) of the signed-in user, kept in the "token" DataStore with an
 * in-memory copy: saveToken stores it at login, AuthInterceptor puts it on API requests, the web
 * pages get it injected, and a stored token lets MainActivity skip the privacy gate.
 */
class TokenStore @Inject constructor(
    @ApplicationContext private val appContext: Context
) {
    private val tokenKey = stringPreferencesKey("user_token")

    @Volatile
    private var cached: String? = null

    /** The token in memory, or null before it was loaded or saved. */
    fun cachedToken(): String? = cached

    /** Same as cachedToken(), for callers that cannot suspend (composition). */
    fun token(): String? = cached

    /** Reads the stored token and keeps it in memory. */
    suspend fun loadToken(): String? {
        val token = appContext.tokenDataStore.data.first()[tokenKey]
        cached = token
        return token
    }

    suspend fun getToken(): String? = cached ?: loadToken()

    suspend fun saveToken(token: String) {
        cached = token
        appContext.tokenDataStore.edit { prefs -> prefs[tokenKey] = token }
    }

    suspend fun clearToken() {
        cached = null
        appContext.tokenDataStore.edit { prefs -> prefs.remove(tokenKey) }
    }
}
