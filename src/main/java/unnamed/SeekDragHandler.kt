/*
 * Turns drags on a progress bar into a seek. Drag start and each move store a 0..1 level, taken
 * from pointer x over the stored width, and drag end seeks to that level times the stored position
 * value. The companion functions share the caller's state holders, so the end reads the level the
 * moves wrote, while cancel only clears the dragging flag.
 */
package unnamed

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer
import kotlin.ranges.coerceIn

// EN: Drag handler that scrubs the progress bar and seeks when the drag ends.
// ID: Penangan seret yang menggeser bilah progres dan mencari saat seretan selesai.
class SeekDragHandler(
    private val isDragging: MutableState<Boolean>,
    private val width: MutableFloatState,
    private val seekLevel: MutableFloatState,
    private val player: ExoPlayer,
    private val position: MutableLongState,
    private val progress: MutableFloatState,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDragStart = { offset -> startDragSeek(isDragging, width, seekLevel, offset) },
            onDragEnd = { endDragSeek(player, position, seekLevel, progress, isDragging) },
            onDragCancel = { cancelDrag(isDragging) },
            onDrag = { change, offset -> updateDragSeek(width, seekLevel, change, offset) },
        )
    }

    companion object {
        /**
         * Example: offset.x 150 over a width of 600 gives 0.25, while a touch left of the bar
         * gives a negative ratio that coerceIn clamps to 0.
         */
        fun startDragSeek(isDragging: MutableState<Boolean>,
            width: MutableFloatState,
            seekLevel: MutableFloatState,
            offset: Offset,
        ) {
            writeToggleVia(isDragging, true)
            writeLevelVia(
                seekLevel,
                (offset.x / readWidthVia(width)).coerceIn(0f, 1f)
            )
        }

        fun endDragSeek(
            player: ExoPlayer,
            position: MutableLongState,
            seekLevel: MutableFloatState,
            progress: MutableFloatState,
            isDragging: MutableState<Boolean>,
        ) {
            // Skipped when the position value is 0 or less, so no seek or progress write happens,
            // but the dragging flag below is still cleared. With level 0.25 and position 200000,
            // seekTo receives 50000.
            if (readPosition(position) > 0) {
                player.seekTo((readLevelVia(seekLevel) * readPosition(position)).toLong())
                writeProgress(progress, readLevelVia(seekLevel))
            }
            writeToggleVia(isDragging, false)
        }

        fun cancelDrag(isDragging: MutableState<Boolean>) {
            writeToggleVia(isDragging, false)
        }

        fun updateDragSeek(
            width: MutableFloatState,
            seekLevel: MutableFloatState,
            change: PointerInputChange,
            offset: Offset,
        ) {
            // Consuming stops other pointer handlers from acting on the same move. The level uses
            // the absolute pointer x, not the drag delta, so it follows the finger instead of
            // accumulating.
            change.consume()
            writeLevelVia(
                seekLevel,
                (change.position.x / readWidthVia(width)).coerceIn(0f, 1f)
            )
        }
    }
}
