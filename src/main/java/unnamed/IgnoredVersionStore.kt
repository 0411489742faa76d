/*
 * Persists one optional version string in Preferences DataStore under a single key. It exposes the
 * value both as a Flow that emits when the value changes and as a one-shot suspend read. Setting
 * overwrites the stored value, and clearing removes the key so that later reads return null.
 */
package unnamed

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class IgnoredVersionStore @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private object IgnoredVersionKeys {
        val key = stringPreferencesKey("ignored_optional_version_v1")
    }

    /**
     * distinctUntilChanged drops the emissions caused by edits to other keys in the same store
     * that leave this value unchanged.
     */
    val versionFlow: Flow<String?> =
        context.dataStore.data.map { it[IgnoredVersionKeys.key] }.distinctUntilChanged()

    suspend fun ignoredVersion(): String? {
        return context.dataStore.data.first()[IgnoredVersionKeys.key]
    }

    suspend fun setIgnoredVersion(version: String) {
        context.dataStore.edit { prefs -> prefs[IgnoredVersionKeys.key] = version }
    }

    suspend fun clearIgnoredVersion() {
        context.dataStore.edit { prefs -> prefs.remove(IgnoredVersionKeys.key) }
    }
}
