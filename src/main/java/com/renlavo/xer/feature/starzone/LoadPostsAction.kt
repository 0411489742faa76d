/*
 * Loads the first page of posts for the current topic and writes it into the topic state. A load
 * that is not a refresh first sets topic.loading. Then loadPostsAsync runs from row 0, and
 * applyPosts replaces the tags and clears the loading and refreshing flags. Any error is shown as
 * a toast afterwards.
 */
package com.renlavo.xer.feature.starzone

import unnamed.StarZoneUiState

internal class LoadPostsAction(
    private val isRefresh: Boolean,
    private val model: StarZoneViewModel
) {
    suspend operator fun invoke() {
        val action = this
        if (!action.isRefresh) {
            action.model.setState { showLoading(it) }
        }
        val result = action.model.loadPostsAsync(
            startRow = 0,
            type = action.model.uiState.value.topic.type
        )
        action.model.setState { applyPosts(result, it) }
        // The posts are applied even when an error is present, so the topic is marked loaded
        // either way.
        result.error?.let {
            action.model.setEffect(UiEvent.ShowToast(it))
        }
    }

    private fun showLoading(
        currentState: StarZoneUiState
    ): StarZoneUiState {
        val newState = currentState.copy(
            plaza = currentState.plaza,
            follow = currentState.follow,
            topic = currentState.topic.copy(
                loading = true
            )
        )
        return newState
    }

    private fun applyPosts(
        result: StarZoneViewModel.PostsResult,
        currentState: StarZoneUiState
    ): StarZoneUiState {
        val newState = currentState.copy(
            isRefreshing = false,
            plaza = currentState.plaza,
            follow = currentState.follow,
            topic = currentState.topic.copy(
                tags = result.posts,
                // Load-more continues after the rows just loaded.
                startRow = result.posts.size,
                loading = false,
                endReached = result.endReached,
                loaded = true
            )
        )
        return newState
    }
}
