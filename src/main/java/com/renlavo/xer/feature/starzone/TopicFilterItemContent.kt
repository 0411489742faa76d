/*
 * Grid item that draws the topic filter row. It marks the filter currently selected in the state
 * and forwards each filter click by its string type.
 */
package com.renlavo.xer.feature.starzone

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import unnamed.TopicUiState

class TopicFilterItemContent(
    private val state: TopicUiState,
    private val onFilterClick: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyStaggeredGridItemScope) = Unit.also {
        TopicFilterRow(
            selectedType = state.selectedFilter(),
            onFilterClick = onFilterClick,
        )
    }
}
