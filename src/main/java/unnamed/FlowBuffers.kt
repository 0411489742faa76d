package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

public fun <T> Flow2<T>.conflate(): Flow2<T> = buffer(Channel.CONFLATED)

public fun <T> Flow2<T>.buffer(
    capacity: Int = Channel.BUFFERED,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
): Flow2<T> {
    // Negative values are allowed only as the BUFFERED or CONFLATED markers.
    require(capacity >= 0 || capacity == Channel.BUFFERED || capacity == Channel.CONFLATED) {
        "Buffer size should be non-negative, BUFFERED, or CONFLATED, but was $capacity"
    }
    // CONFLATED already implies DROP_OLDEST, so pairing it with any other overflow strategy is
    // rejected.
    require(capacity != Channel.CONFLATED || onBufferOverflow == BufferOverflow.SUSPEND) {
        "CONFLATED capacity cannot be used with non-default onBufferOverflow"
    }
    // desugar CONFLATED capacity to (0, DROP_OLDEST)
    var curCapacity = capacity
    var curOnBufferOverflow = onBufferOverflow
    if (capacity == Channel.CONFLATED) {
        curCapacity = 0
        curOnBufferOverflow = BufferOverflow.DROP_OLDEST
    }
    return when (this) {
        // Fast-path: merge with other flows
        is ChannelFlow2 -> fuse(capacity = curCapacity, onBufferOverflow = curOnBufferOverflow)
        else -> ChannelFlowOperator2(this, capacity = curCapacity, onBufferOverflow = curOnBufferOverflow)
    }
}

public fun <T> Flow2<T>.flowOn(context: CoroutineContext): Flow2<T> {
    checkFlowContext(context)
    // An empty context leaves the flow unchanged. A ChannelFlow2 merges the context instead of
    // adding another stage.
    return when {
        context == EmptyCoroutineContext -> this
        this is ChannelFlow2 -> fuse(context = context)
        else -> ChannelFlowOperator2(this, context)
    }
}

internal fun checkFlowContext(context: CoroutineContext) {
    // Any context that carries a Job is rejected, because flowOn changes only where the upstream
    // runs.
    require(context[Job] === null) {
        "Flow context cannot contain job in it. Had $context"
    }
}
