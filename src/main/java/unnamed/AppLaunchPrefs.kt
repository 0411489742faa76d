/*
 * Gives access to the preferences DataStore saved under the file name "app_launch", read through a
 * Context extension delegate and returned by getDataStore.
 */
package unnamed

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

abstract class AppLaunchPrefs {
  companion object {
    val Context.appLaunchDataStore by preferencesDataStore(name = "app_launch")

    fun getDataStore(context: Context): DataStore<Preferences> =
      context.appLaunchDataStore
  }
}
