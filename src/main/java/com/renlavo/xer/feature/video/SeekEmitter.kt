/*
 * Turns each received page index into a ChangeTab event. When prefetchNeighbors is set, it also
 * sends PrefetchTab events for the previous and next index; e.g. 3 prefetches 2 and 4.
 */
package com.renlavo.xer.feature.video

import kotlinx.coroutines.flow.FlowCollector

/** 收到页码时切换页，并可选预取相邻页 */
internal class SeekEmitter(
    private val onEvent: (VideoEvent) -> Unit,
    private val prefetchNeighbors: Boolean,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        onEvent(VideoEvent.ChangeTab(value))
        if (prefetchNeighbors) {
            onEvent(VideoEvent.PrefetchTab(value - 1))
            onEvent(VideoEvent.PrefetchTab(value + 1))
        }
    }
}
