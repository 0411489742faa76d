package unnamed

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * StarZone 的 Preferences DataStore 单例。
 */
val Context.starZoneDataStore by preferencesDataStore(name = "star_zone")

// 便捷访问器
fun Context.dataStoreOf(): DataStore<Preferences> = this.starZoneDataStore
