package unnamed

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The app's general Preferences DataStore (SMS daily counts, cached weather, skipped app version);
 * each user keeps its own keys in it.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "xer_prefs")

object PreferencesStores {
    fun dataStore(context: Context): DataStore<Preferences> = context.applicationContext.dataStore
}
