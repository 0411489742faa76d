package unnamed

import java.util.concurrent.Executor

// Invokes the callback once nothing is pending and it has not run yet, then runs the queued actions.
class FullyDrawnReporter(
    private val executor: Executor,
    private val reportFullyDrawn: () -> Unit
) {
    private val lock = Any()
    private var pendingCount = 0
    private var scheduled = false
    private var drained = false
    private val pendingActions = mutableListOf<() -> Unit>()
    private val drainRunnable = Runnable { drainIfIdle() }

    init {
        // Nothing is pending at first, so the report is handed to the executor at once.
        scheduled = true
        executor.execute(drainRunnable)
    }

    private fun drainIfIdle() {
        synchronized(lock) {
            scheduled = false
            // Reports at most once: drainPending sets drained, so any later run skips the callback
            // even when nothing is pending.
            if (pendingCount == 0 && !drained) {
                reportFullyDrawn()
                drainPending()
            }
        }
    }

    fun drainPending() {
        synchronized(lock) {
            // Set before the queued actions run, so drainIfIdle never reports after an explicit
            // drain.
            drained = true
            pendingActions.forEach { it() }
            pendingActions.clear()
        }
    }

    val isDrained: Boolean
        get() = synchronized(lock) { drained }
}
