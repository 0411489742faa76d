package com.renlavo.xer.feature.starzone

import com.renlavo.xer.core.network.ApiResult
import unnamed.DataFlowCollector

internal class LoadingFilterCollector(
    private val collector: DataFlowCollector
) : DataFlowCollector {
    override suspend fun emit(value: Any?) {
        // Only ApiResult.Loading is dropped; every other value, including null, passes through.
        if (value !is ApiResult.Loading) {
            collector.emit(value)
        }
    }
}
