/*
 * Runs a suspend back handler in the given scope as soon as the controller is built, and feeds it
 * back events through a buffered channel that it reads as a flow. close ends that flow normally,
 * while cancel aborts both the channel and the handler.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch

class BackGestureController(
    scope: CoroutineScope,
    val enabled: Boolean,
    onBack: suspend (progress: Flow<BackEventCompat>) -> Unit,
) {
    val channel = Channel<BackEventCompat>(capacity = Channel.BUFFERED, onBufferOverflow = BufferOverflow.SUSPEND)

    private val job: Job = scope.launch {
        var completed = false
        onBack(channel.consumeAsFlow().onCompletion { completed = true })
        // The handler has to consume the progress flow until it completes.
        check(completed) { "You must collect the progress flow" }
    }

    fun cancel() {
        channel.cancel(CancellationException("onBack cancelled"))
        job.cancel()
    }

    /**
     * Closing lets the handler's collection finish, which sets completed before the check runs.
     */
    fun close(): Boolean = channel.close()

    /**
     * trySend fails instead of suspending once the buffer is full or the channel is closed.
     */
    fun sendEvent(backEvent: BackEventCompat) = channel.trySend(backEvent)
}
