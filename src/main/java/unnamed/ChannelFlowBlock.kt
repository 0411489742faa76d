/*
 * Wraps a suspending producer lambda as a fusible ChannelFlow. collectTo runs the lambda with the
 * producer scope as receiver. create rebuilds an instance around the same lambda whenever
 * operators change the context, capacity or overflow policy.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.internal.ChannelFlow

// 委托：调 `block(receiver)`
@OptIn(InternalCoroutinesApi::class)
internal open class ChannelFlowBlock<T>(
    private val block: suspend ProducerScope<T>.() -> Unit,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = -2,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    /**
     * Values the block sends on this producer scope reach the collector. The flow completes when
     * the block returns.
     */
    override suspend fun collectTo(channel: ProducerScope<T>) = block(channel)

    /**
     * Fusion (for example buffer or flowOn) calls this, so the copy keeps the same block with the
     * new settings.
     */
    override fun create(context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow): ChannelFlow<T> =
        ChannelFlowBlock(block, context, capacity, onBufferOverflow)

    /**
     * super.toString appends the context and capacity details after the block.
     */
    override fun toString(): String = "block[$block] -> ${super.toString()}"
}
