package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

// EN: Detects when audio output changes (e.g., headphones unplugged).
// ID: Mendeteksi ketika output audio berubah (misalnya, headphone dicabut).
class AudioBecomingNoisyReceiver(
    private val player: ExoPlayer,
    private val pausedFlag: MutableState<Boolean>,
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or any other action does nothing.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent?.action) {
            // The flag is set as well as pausing the player, so state readers see the pause caused
            // by the output change.
            setLockVia(pausedFlag, true)
            player.pause()
        }
    }
}
