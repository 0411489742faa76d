package com.renlavo.xer.feature.starzone

import com.renlavo.xer.core.network.ApiResult
import unnamed.DataFlowCollector

internal class LoadingSkipCollector(
    private val collector: DataFlowCollector
) : DataFlowCollector {
    override suspend fun emit(value: Any?) {
        if (value !is ApiResult.Loading) {
            collector.emit(value)
        }
    }
}
