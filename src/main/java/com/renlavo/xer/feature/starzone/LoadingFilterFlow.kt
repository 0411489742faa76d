package com.renlavo.xer.feature.starzone

import unnamed.DataFlow
import unnamed.DataFlowCollector

internal class LoadingFilterFlow(
    private val flow: DataFlow
) : DataFlow {
    /**
     * Each collect wraps the downstream collector, so it never sees Loading values.
     */
    override suspend fun collect(collector: DataFlowCollector) {
        flow.collect(LoadingFilterCollector(collector))
    }
}
