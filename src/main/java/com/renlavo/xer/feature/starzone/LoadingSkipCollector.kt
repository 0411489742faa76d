/*
 * Drops ApiResult.Loading values and forwards every other value, suspending until the wrapped
 * collector has handled it.
 */
package com.renlavo.xer.feature.starzone

import kotlinx.coroutines.flow.FlowCollector
import com.renlavo.xer.core.network.ApiResult

internal class LoadingSkipCollector(
    private val collector: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value !is ApiResult.Loading) {
            collector.emit(value)
        }
    }
}
