/*
 * Seeks the player when the progress bar is tapped, mapping the tap's x over the stored width to a
 * 0..1 fraction of the stored position value.
 */
package unnamed

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer
import kotlin.ranges.coerceIn

// EN: Tap handler that seeks to the tapped position on the progress bar.
// ID: Penangan ketuk yang mencari ke posisi yang diketuk pada bilah progres.
class SeekTapHandler(
    private val player: ExoPlayer,
    private val position: MutableLongState,
    private val width: MutableFloatState,
    private val progress: MutableFloatState,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = { offset -> seekOnTap(player, position, width, progress, offset) }
        )
    }
    companion object {
        fun seekOnTap(player: ExoPlayer,position: MutableLongState,width: MutableFloatState,progress: MutableFloatState,offset: Offset) {
            // Both values must be positive, since a zero width would divide by zero; otherwise the
            // tap is ignored. Example: x 150 over width 600 gives 0.25, and position 120000 seeks
            // to 30000.
            if (readPosition(position) > 0 && readWidthVia(width) > 0) {
                val relativePosition = (offset.x / readWidthVia(width)).coerceIn(0f, 1f)
                player.seekTo((readPosition(position) * relativePosition).toLong())
                writeProgress(progress, relativePosition)
            }
        }
    }
}
