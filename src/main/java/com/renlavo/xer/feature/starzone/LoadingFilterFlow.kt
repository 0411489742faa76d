/*
 * Wraps a flow so its collectors never receive ApiResult.Loading, using a new
 * LoadingFilterCollector per collect call.
 */
package com.renlavo.xer.feature.starzone

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LoadingFilterFlow(
    private val flow: Flow<Any?>
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(LoadingFilterCollector(collector))
    }
}
