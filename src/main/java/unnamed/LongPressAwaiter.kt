package unnamed

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange

/**
 * Waits for a press to be held for timeoutMs. Gives the latest change of that pointer when it
 * was held long enough, or null when it was lifted, consumed or moved beyond the touch slop
 * before.
 */
object LongPressAwaiter {
    suspend fun awaitLongPress(
        scope: AwaitPointerEventScope,
        down: PointerInputChange,
        timeoutMs: Long
    ): PointerInputChange? {
        var latest = down
        val endedEarly = scope.withTimeoutOrNull(timeoutMs) {
            while (true) {
                val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                latest = change
                if (!change.pressed || change.isConsumed) break
                if ((change.position - down.position).getDistance() > viewConfiguration.touchSlop) break
            }
            true
        }
        return if (endedEarly == null) latest else null
    }
}
