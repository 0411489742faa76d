/*
 * Stores one user's like, collect, fan and share counts as a single JSON string in a preferences
 * store reached through the context. It exposes the counts as a flow. Both save methods map counts
 * the same way, update the in-memory copy, then overwrite the key. Clearing removes the key.
 */
package unnamed

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.renlavo.xer.data.model.GetUserInfoResponse
import com.renlavo.xer.data.model.QueryUserInfo
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

class UserStatsRepository @Inject constructor(@ApplicationContext private val context: Context) {

    private val gson = Gson()

    /**
     * Holds the latest saved or emitted stats. It is volatile so that writes from different
     * threads are seen.
     */
    @Volatile
    private var cachedStats: UserStats? = null

    /**
     * onEach stores every value that passes distinctUntilChanged. This includes null when the key
     * is missing or unreadable.
     */
    val statsFlow: Flow<UserStats?> =
        UserStatsFlow(context.userStatsStore.data, this)
            .distinctUntilChanged()
            .onEach { cachedStats = it }

    suspend fun clearStats() {
        // The memory copy is cleared before the suspending edit. After the edit, the flow decodes
        // the absent key as null.
        cachedStats = null
        context.userStatsStore.edit { preferences ->
            preferences.remove(UserStatsKeys.userStatsKey)
        }
    }

    suspend fun saveUserStats(response: GetUserInfoResponse) {
        // Null counts become 0. For example, a null userFansNum is stored as 0 fans.
        val stats = UserStats(
            userLikesNum = response.userLikesNum ?: 0,
            collectNum = response.collectNum ?: 0,
            userFansNum = response.userFansNum ?: 0,
            userShareNum = response.userShareNum ?: 0
        )
        cachedStats = stats
        context.userStatsStore.edit { preferences ->
            preferences[UserStatsKeys.userStatsKey] = gson.toJson(stats)
        }
    }

    /**
     * Uses the same mapping as saveUserStats. Both write one key, so whichever call runs last
     * wins.
     */
    suspend fun saveQueriedStats(info: QueryUserInfo) {
        val stats = UserStats(
            userLikesNum = info.userLikesNum ?: 0,
            collectNum = info.collectNum ?: 0,
            userFansNum = info.userFansNum ?: 0,
            userShareNum = info.userShareNum ?: 0
        )
        cachedStats = stats
        context.userStatsStore.edit { preferences ->
            preferences[UserStatsKeys.userStatsKey] = gson.toJson(stats)
        }
    }

    private object UserStatsKeys {
        val userStatsKey = stringPreferencesKey("user_stats_json")
    }

    // Maps stored preferences to the decoded stats, or null when missing, blank or unparsable.
    private class UserStatsFlow(
        private val flow: Flow<Preferences>,
        private val repository: UserStatsRepository
    ) : Flow<UserStats?> {
        override suspend fun collect(collector: FlowCollector<UserStats?>) {
            flow.collect(UserStatsCollector(collector, repository))
        }

        private class UserStatsCollector(
            private val collector: FlowCollector<UserStats?>,
            private val repository: UserStatsRepository
        ) : FlowCollector<Preferences> {
            override suspend fun emit(value: Preferences) {
                val json = value[UserStatsKeys.userStatsKey]
                // Missing or blank JSON gives null without parsing. A Gson failure is caught and
                // also becomes null, so a bad stored value does not end collection.
                val stats = json?.takeIf(String::isNotBlank)?.let {
                    runCatching { repository.gson.fromJson(it, UserStats::class.java) }.getOrNull()
                }
                collector.emit(stats)
            }
        }
    }
}
