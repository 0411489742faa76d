package unnamed

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerDisposable(
    private val systemBars: SystemBarsController?,
    private val player: ExoPlayer
) : DisposableEffectResult {
    /**
     * Shows the system bars again when a controller exists, then releases the player.
     */
    override fun dispose() {
        systemBars?.show(WindowInsetsCompat.Type.systemBars())
        player.release()
    }
}
