/*
 * Flow operators that put a channel stage between producer and collector. buffer sets the stage's
 * capacity and overflow rule, conflate is buffer with CONFLATED, and flowOn runs the upstream in
 * another context. A ChannelFlow receiver is fused, merging the new settings into its existing
 * stage, while any other flow is wrapped in a new ChannelFlowOperatorImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.internal.ChannelFlowOperatorImpl

/**
 * The collector sees only the latest value when it falls behind the producer.
 */
public fun <T> Flow<T>.conflate(): Flow<T> = buffer(Channel.CONFLATED)

public fun <T> Flow<T>.buffer(
    capacity: Int = Channel.BUFFERED,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
): Flow<T> {
    // Accepts zero or more, or the BUFFERED or CONFLATED markers; any other negative capacity
    // throws IllegalArgumentException.
    require(capacity >= 0 || capacity == Channel.BUFFERED || capacity == Channel.CONFLATED) {
        "Buffer size should be non-negative, BUFFERED, or CONFLATED, but was $capacity"
    }
    // CONFLATED already fixes the overflow rule, so pairing it with DROP_OLDEST or DROP_LATEST is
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
        is ChannelFlow -> fuse(capacity = curCapacity, onBufferOverflow = curOnBufferOverflow)
        else -> ChannelFlowOperatorImpl(this, capacity = curCapacity, onBufferOverflow = curOnBufferOverflow)
    }
}

public fun <T> Flow<T>.flowOn(context: CoroutineContext): Flow<T> {
    checkFlowContext(context)
    // An empty context leaves the flow unchanged. A ChannelFlow merges the context instead of
    // adding another stage.
    return when {
        context == EmptyCoroutineContext -> this
        this is ChannelFlow -> fuse(context = context)
        else -> ChannelFlowOperatorImpl(this, context)
    }
}

/**
 * flowOn calls this before building anything, so a context carrying a Job throws
 * IllegalArgumentException.
 */
internal fun checkFlowContext(context: CoroutineContext) {
    require(context[Job] === null) {
        "Flow context cannot contain job in it. Had $context"
    }
}
