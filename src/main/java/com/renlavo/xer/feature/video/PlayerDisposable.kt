/*
 * Cleanup handle for a Compose DisposableEffect that passes player to pool.releasePlayer once that
 * effect instance is disposed.
 */
package com.renlavo.xer.feature.video

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer
import unnamed.PlayerPool

// 播放器释放句柄，离开组合时交还播放器
class PlayerDisposable(
    private val pool: PlayerPool,
    private val player: ExoPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        pool.releasePlayer(player)
    }
}
