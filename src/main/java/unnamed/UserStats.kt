package unnamed

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

/**
 * The user's counts as UserStatsRepository stores them ("user_stats" DataStore, JSON): likes
 * received, collections, fans and shares. likeCount / shareCount / fansCount are the names the
 * star zone profile reads.
 */
data class UserStats(
    val userLikesNum: Int = 0,
    val collectNum: Int = 0,
    val userFansNum: Int = 0,
    val userShareNum: Int = 0,
) {
    val likeCount: Int get() = userLikesNum
    val shareCount: Int get() = userShareNum
    val fansCount: Int get() = userFansNum
}

/** The "user_stats" store of UserStatsStoreKt. */
internal val Context.userStatsStore: DataStore<Preferences>
    get() = getUserStatsStore(this)

/** The "xiedou" store of DataStoreProvider, where UserRepository keeps the Xiedou user. */
internal val Context.sessionDataStore: DataStore<Preferences>
    get() = getDataStore(this)
