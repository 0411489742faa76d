/*
 * Cleanup handle for a Compose DisposableEffect that detaches listener from player on dispose, so
 * the player stops calling it.
 */
package com.renlavo.xer.feature.video

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

// 播放器监听清理句柄，离开组合时移除 listener
class PlayerListenerDisposable(
    private val player: ExoPlayer,
    private val listener: VideoPlayerListener,
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
