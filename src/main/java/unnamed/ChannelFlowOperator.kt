/*
 * Adapts an upstream flow into a ChannelFlow whose subclasses supply doCollect. collect first
 * tries to run doCollect without a channel when the context allows it, and otherwise falls back to
 * the superclass's channel-based collection. flowCollect hands doCollect a collector that sends
 * each value into the given channel.
 */
package unnamed

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

internal abstract class ChannelFlowOperator<S, T>(
    @JvmField val flow: DataFlow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    override suspend fun collect(collector: DataFlowCollector<T>) =
        collectImpl(collector)

    public override suspend fun flowCollect(channel: Channel2<T>) =
        flowCollectImpl(channel)

    private suspend fun collectImpl(collector: DataFlowCollector<T>) {
        // Only with the optional-capacity marker (-3) may the flow be collected in the collector's own context
        if (capacity == -3) {
            val collectContext = coroutineContext
            val newContext = collectContext.newCoroutineContext(context)
            // When merging the operator's context changes nothing, doCollect runs directly in the
            // caller's coroutine with no channel and no context switch.
            if (newContext == collectContext)
                return doCollect(collector)
            // When only non-dispatcher elements differ, the context is switched without a channel;
            // a different interceptor falls through to super.collect.
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor])
                return collectWithContext(collector, newContext)
        }
        super.collect(collector)
    }

    private suspend fun flowCollectImpl(channel: Channel2<T>) =
        doCollect(SendingCollector(channel))

    private suspend fun collectWithContext(
        collector: DataFlowCollector<T>,
        newContext: CoroutineContext
    ) {
        // The collector is wrapped using the caller's context before withCollectorContext runs
        // doCollect in newContext.
        withCollectorContext(newContext, collector.safeCollector(coroutineContext)) { safeCollector ->
            doCollect(safeCollector)
        }
    }

    protected abstract suspend fun doCollect(collector: DataFlowCollector<T>)

    override fun toString(): String = "$flow -> ${super.toString()}"
}
