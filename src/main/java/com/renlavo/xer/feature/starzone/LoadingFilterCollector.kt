/*
 * Passes each value on to the wrapped collector unless it is ApiResult.Loading, which is silently
 * dropped.
 */
package com.renlavo.xer.feature.starzone

import kotlinx.coroutines.flow.FlowCollector
import com.renlavo.xer.core.network.ApiResult

internal class LoadingFilterCollector(
    private val collector: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value !is ApiResult.Loading) {
            collector.emit(value)
        }
    }
}
