package unnamed

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitLongPressOrCancellation
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

// EN: Contains the lambda logic for long-press speed control and swipe-right lock.
// ID: Menampung logika lambda untuk kontrol kecepatan tekan lama dan kunci geser ke kanan.
class SpeedDragHandler(
    private val speedOptions: List<Float>,
    private val isSpeedLocked: MutableState<Boolean>,
    private val isLongPressing: MutableState<Boolean>,
    private val speedDragStartX: MutableFloatState,
    private val speedDragStartY: MutableFloatState,
    private val currentSpeedIndex: MutableIntState,
    private val initialSpeedIndex: MutableIntState
) {
    suspend operator fun AwaitPointerEventScope.invoke() {
        val pointerScope = this
        // EN: Checks for long-press on the left side of the screen.
        // ID: Memeriksa penekanan lama di sisi kiri layar.
        val down = awaitFirstDown(requireUnconsumed = false)
        // Only a press starting in the left quarter of the width can enter speed mode; other
        // presses are ignored.
        if (down.position.x <= pointerScope.size.width * 0.25f) {
            val longPress = awaitLongPressOrCancellation(down.id)
            // A locked speed blocks this gesture; selectSpeed with index 1 clears the lock.
            if (longPress != null && !readSpeedLockVia(isSpeedLocked)) {
                // EN: Activates speed mode and captures initial drag position.
                // ID: Mengaktifkan mode kecepatan dan merekam posisi seret awal.
                longPress.consume()
                writeLockedVia(isLongPressing, true)
                writeSeekSpan(speedDragStartX, longPress.position.x)
                writeSeekLevel(speedDragStartY, longPress.position.y)
                // Current and initial index both start at 4, so vertical drags are measured from
                // that same base.
                writeIndex(currentSpeedIndex, 4)
                writeCount(initialSpeedIndex, 4)

                var currentPointerX = longPress.position.x
                val thresholdX = pointerScope.size.width * 0.25f
                val dragStepPx = 50f

                var event = awaitPointerEvent()
                while (true) {
                    // Prefer the pointer that went down first; if it is missing, follow whichever
                    // pointer is present.
                    val change = event.changes.firstOrNull { it.id == down.id } ?: event.changes.firstOrNull()
                    if (change == null) {
                        // EN: Lost tracking, exit state.
                        // ID: Kehilangan pelacakan, keluar dari status.
                        writeLockedVia(isLongPressing, false)
                        break
                    }

                    if (!change.pressed) {
                        // EN: Finger released: check for a rightward swipe to lock.
                        // ID: Jari dilepas: periksa geser ke kanan untuk mengunci.
                        val threshold = 40f
                        // Horizontal distance since the long press, read from the X start despite
                        // the getter's name.
                        val diff = currentPointerX - readSeekLevelRaw(speedDragStartX)

                        // Locking needs both a release beyond the left quarter and more than 40 px
                        // of rightward travel.
                        if (currentPointerX > thresholdX && diff > threshold) {
                            writeSpeedLockVia(isSpeedLocked, true)
                        }
                        writeLockedVia(isLongPressing, false)
                        break
                    }

                    currentPointerX = change.position.x
                    // Dragging up raises the index, one step per 50 px. For example, start y 600
                    // and now 480 gives 2.4, which truncates to 2, so base 4 becomes 6.
                    var indexOffset = (readSeekVia(speedDragStartY) - change.position.y) / dragStepPx
                    // toInt truncates toward zero, so a move must cover a full 50 px before the
                    // index changes in either direction.
                    var newIndex = readCount(initialSpeedIndex) + indexOffset.toInt()
                    // Clamp so that long drags stay within speedOptions.
                    newIndex = newIndex.coerceIn(0, speedOptions.lastIndex)

                    // Skip the write when the index is unchanged.
                    if (newIndex != readIndex(currentSpeedIndex)) {
                        writeIndex(currentSpeedIndex, newIndex)
                    }

                    // Consume each move so other pointer handlers don't react while the speed is
                    // being adjusted.
                    change.consume()
                    event = awaitPointerEvent()
                }
            }
        }
    }
}
