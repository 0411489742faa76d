/*
 * Forwards each value except ApiResult.Loading to the wrapped collector; Loading values are
 * dropped without reaching downstream.
 */
package com.renlavo.xer.feature.starzone

import kotlinx.coroutines.flow.FlowCollector
import com.renlavo.xer.core.network.ApiResult

internal class ApiResultFilterCollector(
    private val collector: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value !is ApiResult.Loading) {
            collector.emit(value)
        }
    }
}
