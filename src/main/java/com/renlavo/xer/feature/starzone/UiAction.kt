package com.renlavo.xer.feature.starzone

import unnamed.MviIntent
import unnamed.StarZoneUiState

/**
 * What the star zone screen asks of StarZoneViewModel.onEvent.
 */
sealed class UiAction : MviIntent {
    data object Init : UiAction()
    data object Refresh : UiAction()
    data object LoadMore : UiAction()
    data class TabSelected(val index: Int) : UiAction()
    data class FilterSelected(val type: Int) : UiAction()
    data object DismissInterest : UiAction()
}

/** The star zone's events under the names the pager collector uses. */
object StarZoneEvent {
    /** The pager settled on [page]: the same as selecting that tab. */
    fun SelectPage(page: Int): UiAction = UiAction.TabSelected(page)
}

/** The star zone screen state under the name the pager collector uses. */
typealias StarZoneState = StarZoneUiState
