/*
 * Pools up to maxPlayers ExoPlayer instances that stream video through an LRU disk cache, handing
 * them out per URL and preparing some ahead of use. availablePlayers holds every player created.
 * playerToUrl maps each player to its assigned URL, and urlToPlayer holds only URLs prepared by
 * preload that nobody has acquired yet. The public instance methods are synchronized on the pool,
 * so the three collections change together. The companion keeps a separate cache in its own
 * folder, reached only through its own methods.
 */
package unnamed

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import java.io.File

class PlayerPool(private val context: Context, private val maxPlayers: Int) {
    private val availablePlayers = ArrayList<ExoPlayer>()
    private val playerToUrl = LinkedHashMap<ExoPlayer, String>()
    private val urlToPlayer = LinkedHashMap<String, ExoPlayer>()

    // 视频缓存管理，按最近使用淘汰策略，最大100MB
    private val cache = run {
        val cacheDir = File(context.cacheDir, "video_cache")
        // Limit is 100 × 1024 × 1024 = 104,857,600 bytes, and the least recently used data is
        // evicted first.
        val evictor = LeastRecentlyUsedCacheEvictor(100L * 1024L * 1024L)
        val databaseProvider = StandaloneDatabaseProvider(context)
        SimpleCache(cacheDir, evictor, databaseProvider)
    }

    private val cacheDataSourceFactory: DataSource.Factory = run {
        val upstream = DefaultHttpDataSource.Factory()
            .setConnectTimeoutMs(8_000)
            .setReadTimeoutMs(8_000)
            .setAllowCrossProtocolRedirects(true)
        // On a cache read or write error, reading bypasses the cache and continues from the
        // network.
        CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(upstream)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
    }

    private fun createLoadControl(): DefaultLoadControl {
        // Buffers 2 to 8 seconds of media, starts playback once 0.5 s is buffered and resumes
        // after a stall once 1 s is buffered; time limits take priority over byte limits.
        return DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                /* minBufferMs = */ 2000,
                /* maxBufferMs = */ 8000,
                /* bufferForPlaybackMs = */ 500,
                /* bufferForPlaybackAfterRebufferMs = */ 1000
            )
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()
    }

    private fun createPlayer(): ExoPlayer {
        return ExoPlayer.Builder(context)
            .setLoadControl(createLoadControl())
            .setMediaSourceFactory(DefaultMediaSourceFactory(cacheDataSourceFactory))
            .build()
    }

    @Synchronized
    fun acquirePlayer(videoUrl: String): ExoPlayer {
        // If already preloaded for this URL, reuse
        val existing = playerToUrl.entries.firstOrNull { it.value == videoUrl }?.key
        // If the URL was preloaded, removing it from urlToPlayer marks it as handed out, so
        // releaseExcept will no longer release it.
        if (existing != null) {
            urlToPlayer.remove(videoUrl)
            return existing
        }

        // Find a player with no URL assigned
        val free = availablePlayers.firstOrNull { !playerToUrl.containsKey(it) }
        if (free != null) {
            playerToUrl[free] = videoUrl
            return free
        }

        // If pool can grow, create a new player
        if (availablePlayers.size < maxPlayers) {
            val player = createPlayer()
            availablePlayers.add(player)
            playerToUrl[player] = videoUrl
            return player
        }

        // Otherwise reuse the earliest preloaded one, then one that is not playing, then the earliest
        val oldest = availablePlayers.firstOrNull { it in urlToPlayer.values }
            ?: availablePlayers.firstOrNull { !it.isPlaying }
            ?: availablePlayers.first()
        // When the pool is full, the victim is the first preloaded player, otherwise the first one
        // not playing, otherwise the first in the list. Moving it to the end makes recently reused
        // players the last to be picked. maxPlayers must be at least one, because first() throws
        // on an empty list.
        availablePlayers.remove(oldest)
        availablePlayers.add(oldest)
        oldest.stop()
        oldest.clearMediaItems()
        // Remove mapping of that player from urlToPlayer
        urlToPlayer.entries.removeIf { it.value == oldest }
        playerToUrl[oldest] = videoUrl
        return oldest
    }

    @Synchronized
    fun preload(videoUrl: String) {
        // Blank URLs are skipped, and so are URLs already preloaded or assigned, so the same video
        // is never prepared twice.
        if (videoUrl.isBlank()) return
        if (urlToPlayer.containsKey(videoUrl) || playerToUrl.values.any { it == videoUrl }) return
        val player = acquirePlayer(videoUrl)
        // Recorded after acquirePlayer so that the URL counts as preloaded until someone acquires
        // it; looping preparation then buffers while the player stays paused.
        urlToPlayer[videoUrl] = player
        player.stop()
        player.clearMediaItems()
        player.setMediaItem(MediaItem.fromUri(videoUrl))
        player.repeatMode = Player.REPEAT_MODE_ONE
        player.prepare() // start buffering but keep paused
        player.pause()
    }

    @Synchronized
    fun releasePlayer(player: ExoPlayer) {
        player.stop()
        player.clearMediaItems()
        playerToUrl.remove(player)
        urlToPlayer.entries.removeIf { it.value == player }
    }

    @Synchronized
    fun releaseExcept(keepUrls: Set<String>) {
        // Only URLs that were preloaded and not yet acquired are considered. filter copies the
        // keys first, so removing entries inside the loop is allowed.
        urlToPlayer.keys.filter { it !in keepUrls }.forEach { url ->
            val player = urlToPlayer.remove(url) ?: return@forEach
            releasePlayer(player)
        }
    }
    
    companion object {
        // 共享缓存
        @Volatile
        private var sharedCache: SimpleCache? = null
        
        @Synchronized
        fun getOrCreateSharedCache(context: Context): SimpleCache {
            // Created on the first call and reused afterwards; synchronizing on the companion
            // stops two threads from building two caches.
            return sharedCache ?: run {
                val cacheDir = File(context.cacheDir, "video_cache_shared")
                val evictor = LeastRecentlyUsedCacheEvictor(100L * 1024L * 1024L)
                val databaseProvider = StandaloneDatabaseProvider(context)
                val simpleCache = SimpleCache(cacheDir, evictor, databaseProvider)
                sharedCache = simpleCache
                simpleCache
            }
        }
        
        @Synchronized
        fun createCacheDataSourceFactory(context: Context): DataSource.Factory {
            val cache = getOrCreateSharedCache(context)
            val upstream = DefaultHttpDataSource.Factory()
                .setConnectTimeoutMs(8_000)
                .setReadTimeoutMs(8_000)
                .setAllowCrossProtocolRedirects(true)
            return CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(upstream)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        }
    }
}
