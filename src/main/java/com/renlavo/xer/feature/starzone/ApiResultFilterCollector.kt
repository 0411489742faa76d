package com.renlavo.xer.feature.starzone

import com.renlavo.xer.core.network.ApiResult
import unnamed.DataFlowCollector

internal class ApiResultFilterCollector(
    private val collector: DataFlowCollector
) : DataFlowCollector {
    override suspend fun emit(value: Any?) {
        // Only ApiResult.Loading is dropped; success, error and null values pass through.
        if (value !is ApiResult.Loading) {
            collector.emit(value)
        }
    }
}
