/*
 * Ends a Compose effect by detaching the playback-ended listener from the player; the player
 * itself is not released here.
 */
package com.renlavo.xer.feature.publish

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerListenerDisposable(
    private val player: ExoPlayer,
    private val listener: PlaybackEndedListener
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
