/*
 * Releases the player when the Compose effect is disposed; a released ExoPlayer must not be used
 * again.
 */
package com.renlavo.xer.feature.publish

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

/**
 * ExoPlayer 资源释放
 */
class PlayerReleaseDisposable(private val player: ExoPlayer) : DisposableEffectResult {
    override fun dispose() {
        player.release()
    }
}
