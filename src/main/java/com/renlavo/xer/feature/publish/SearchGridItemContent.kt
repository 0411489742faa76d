/*
 * Renders one search-result topic card in a lazy grid, chosen by index. The card is marked
 * selected when its cleaned name matches a selected topic in the view model's current UI state,
 * and a click sends a toggle event to the view model.
 */
package com.renlavo.xer.feature.publish

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.renlavo.xer.data.model.ForumPost

class SearchGridItemContent(
    private val topics: List<ForumPost>,
    private val model: TopicSelectionViewModel,
    private val state: androidx.compose.runtime.State<TopicSelectionUiState>,
) {

    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        // The index must be within topics, or the list lookup throws.
        val post = topics[index]
        // For example, " # travel " becomes "travel". Only one leading '#' is removed. A null name
        // gives isSelected false and a click that does nothing.
        val topicName = post.topicName?.trim()?.removePrefix("#")?.trim()
        val isSelected = topicName?.let { state.value.selectedTopics.any { t -> t.name == it } } ?: false

        showTopicCard(
            topic = post,
            isSelected = isSelected,
            onClick = {
                topicName?.let {
                    model.onEvent(
                        TopicSelectionEvent.ToggleSelection(it, post.topicId),
                    )
                }
            },
        )
    }
}
