package unnamed

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerDisposable(
    private val systemBars: SystemBarsController?,
    private val player: ExoPlayer
) : DisposableEffectResult {
    /**
     * Dispatches the system-bars event when a controller exists, then releases the player.
     */
    override fun dispose() {
        systemBars?.dispatch(DispatchEvent.Types.systemBars())
        player.release()
    }
}
