/*
 * Collects page numbers from a flow and sends a SelectPage event to the view model only when the
 * page differs from the state's selected tab. Emitting the tab that is already selected sends
 * nothing.
 */
package com.renlavo.xer.feature.starzone

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

class PageChangeCollector(
    private val viewModel: StarZoneViewModel,
    private val state: State<StarZoneState>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        handlePageChange(value)
    }
    
    private suspend fun handlePageChange(page: Int) {
        if (page != state.value.selectedTab) {
            viewModel.onEvent(StarZoneEvent.SelectPage(page))
        }
    }
}
