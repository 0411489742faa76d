package com.renlavo.xer.feature.starzone

import unnamed.DataFlow
import unnamed.DataFlowCollector

internal class ApiResultFilterFlow(
    private val flow: DataFlow
) : DataFlow {
    /**
     * Each collect wraps the downstream collector, so Loading emissions are skipped there.
     */
    override suspend fun collect(collector: DataFlowCollector) {
        flow.collect(ApiResultFilterCollector(collector))
    }
}
