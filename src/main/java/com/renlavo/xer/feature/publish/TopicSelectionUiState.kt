package com.renlavo.xer.feature.publish

import com.renlavo.xer.data.model.ForumPost
import com.renlavo.xer.data.model.SelectedTopic
import unnamed.UiState

/**
 * State of the topic selection screen: the topic list in the chosen sort, the search, and the
 * topics selected so far.
 */
data class TopicSelectionUiState(
    val isLoading: Boolean = false,
    val sortType: Int = 0,
    val hotTopics: List<ForumPost> = emptyList(),
    val isSearchMode: Boolean = false,
    val searchQuery: String = "",
    val isSearching: Boolean = false,
    val searchResults: List<ForumPost> = emptyList(),
    val selectedTopics: Set<SelectedTopic> = emptySet(),
    val isCreatingTopic: Boolean = false,
) : UiState
