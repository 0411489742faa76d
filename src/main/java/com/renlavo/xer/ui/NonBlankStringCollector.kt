package com.renlavo.xer.ui

import kotlinx.coroutines.flow.FlowCollector

/**
 * Inner collector for NonBlankStringFlow: passes on `true` for a string that is neither null nor blank.
 */
class NonBlankStringCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // Null, empty and whitespace-only strings all count as blank and give false.
        val isBlank = value.isNullOrBlank()
        collector.emit(!isBlank)
    }
}
