/*
 * Collecting this flow collects the wrapped flow through a new LoadingSkipCollector, so
 * ApiResult.Loading never reaches downstream.
 */
package com.renlavo.xer.feature.starzone

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LoadingSkipFlow(
    private val flow: Flow<Any?>
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(LoadingSkipCollector(collector))
    }
}
