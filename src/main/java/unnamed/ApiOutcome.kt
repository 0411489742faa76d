package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * Outcome of a call run under a time limit: the block's value, or the limit ran out first.
 */
sealed interface ApiOutcome<out T> {
    data class Completed<out T>(val value: T) : ApiOutcome<T>
    data object TimedOut : ApiOutcome<Nothing>
}

/**
 * Runs [block] under [withTimeout]; a timeout becomes [ApiOutcome.TimedOut] instead of an exception.
 */
suspend fun <T> runWithTimeout(timeMillis: Long, block: suspend CoroutineScope.() -> T): ApiOutcome<T> =
    try {
        ApiOutcome.Completed(withTimeout(timeMillis, block))
    } catch (e: TimeoutCancellationException) {
        ApiOutcome.TimedOut
    }
