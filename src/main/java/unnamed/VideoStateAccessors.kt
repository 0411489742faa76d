package unnamed

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

// Reads and writes of the remembered states that the player's gesture handlers
// (SpeedDragHandler, SpeedOptionsContent, SeekDragHandler, SeekTapHandler,
// AudioBecomingNoisyReceiver) were handed by the screens that own those states.

// Boolean flags: speed lock, long press, drag in progress, menu shown, paused.
fun readSpeedLockVia(state: MutableState<Boolean>): Boolean = state.value
fun writeSpeedLockVia(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun writeLockedVia(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun writeToggleVia(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun writeShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun setLockVia(state: MutableState<Boolean>, value: Boolean) { state.value = value }

// Speed indexes.
fun readIndex(state: MutableIntState): Int = state.intValue
fun writeIndex(state: MutableIntState, value: Int) { state.intValue = value }
fun readCount(state: MutableIntState): Int = state.intValue
fun writeCount(state: MutableIntState, value: Int) { state.intValue = value }

// Drag start coordinates, seek level, bar width and progress.
fun readSeekVia(state: MutableFloatState): Float = state.floatValue
fun readSeekLevelRaw(state: MutableFloatState): Float = state.floatValue
fun writeSeekSpan(state: MutableFloatState, value: Float) { state.floatValue = value }
fun writeSeekLevel(state: MutableFloatState, value: Float) { state.floatValue = value }
fun readLevelVia(state: MutableFloatState): Float = state.floatValue
fun writeLevelVia(state: MutableFloatState, value: Float) { state.floatValue = value }
fun readWidthVia(state: MutableFloatState): Float = state.floatValue
fun writeProgress(state: MutableFloatState, value: Float) { state.floatValue = value }

// The video's duration in ms.
fun readPosition(state: MutableLongState): Long = state.longValue
