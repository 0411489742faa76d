package unnamed

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Provides a shared app-wide Preferences DataStore named "xiedou".
 */
private val Context.xiedouDataStore by preferencesDataStore(name = "xiedou")

/**
 * The property delegate creates a single instance, so every caller shares one "xiedou" store.
 */
fun getDataStore(context: Context): DataStore<Preferences> = context.xiedouDataStore
