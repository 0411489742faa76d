/*
 * Gives callers a Preferences DataStore kept in a file named "user_stats". The file is reached
 * through a private Context extension backed by the preferencesDataStore delegate.
 */
package unnamed

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

fun getUserStatsStore(context: Context): DataStore<Preferences> =
    context.userStatsDataStore

/**
 * The delegate creates one DataStore instance for this name and hands it back on later accesses.
 */
private val Context.userStatsDataStore: DataStore<Preferences>
    by preferencesDataStore(name = "user_stats")
