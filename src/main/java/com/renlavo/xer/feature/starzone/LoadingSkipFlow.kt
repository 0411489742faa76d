package com.renlavo.xer.feature.starzone

import unnamed.DataFlow
import unnamed.DataFlowCollector

internal class LoadingSkipFlow(
    private val flow: DataFlow
) : DataFlow {
    override suspend fun collect(collector: DataFlowCollector) {
        flow.collect(LoadingSkipCollector(collector))
    }
}
