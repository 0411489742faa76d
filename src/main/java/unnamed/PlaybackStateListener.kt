/*
 * Copies an ExoPlayer's state into Compose state: when ready with a positive duration it stores
 * that duration, and on every change sets the flag to whether the player is buffering.
 */
package unnamed

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

internal class PlaybackStateListener(
    private val player: ExoPlayer,
    private val positionState: MutableLongState,
    private val flagState: MutableState<Boolean>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY && player.duration > 0L) {
            positionState.longValue = player.duration
        }
        flagState.value = playbackState == Player.STATE_BUFFERING
    }
}
