/*
 * Wraps a flow so that collecting it skips ApiResult.Loading; every collect wraps the downstream
 * collector in a new ApiResultFilterCollector.
 */
package com.renlavo.xer.feature.starzone

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ApiResultFilterFlow(
    private val flow: Flow<Any?>
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(ApiResultFilterCollector(collector))
    }
}
