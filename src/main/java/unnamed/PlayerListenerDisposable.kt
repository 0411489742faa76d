/*
 * Removes the playback-state listener from the player when the effect is disposed, so it stops
 * updating Compose state.
 */
package unnamed

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerListenerDisposable(
    private val player: ExoPlayer,
    private val listener: PlaybackStateListener
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
