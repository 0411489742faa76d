package com.renlavo.xer.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits, for each string of [source], whether it is neither null nor blank.
 */
class NonBlankStringFlow(private val source: Flow<String?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect starts a new collection of source, and values map one to one in order.
        source.collect(NonBlankStringCollector(collector))
    }
}
