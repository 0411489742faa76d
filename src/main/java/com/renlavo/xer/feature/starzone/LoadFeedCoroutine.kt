/*
 * Fetches the first page of followed-user posts and the followed-blogger list in parallel, writes
 * both into the follow state in one update, and shows a toast if the post load returned an error.
 */
package com.renlavo.xer.feature.starzone

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * 并发加载关注用户帖子与已关注博主列表，全部完成后一次性写入 state。
 */
internal suspend fun StarZoneViewModel.loadFeed(isRefresh: Boolean) = coroutineScope {
    // A refresh leaves the follow loading flag alone, and the final update clears isRefreshing
    // either way.
    if (!isRefresh) setState { state ->
        state.copy(
            follow = state.follow.copy(loading = true),
        )
    }

    val followDeferred = async {
        loadFollowUserNotesAsync(0)
    }
    val bloggersDeferred = async {
        loadFollowedBloggersAsync()
    }

    // Nothing is written until both results arrive, and if either async throws, coroutineScope
    // cancels the other so no state update happens.
    val followResult = followDeferred.await()
    val bloggers = bloggersDeferred.await()
    setState { state ->
        state.copy(
            isRefreshing = false,
            follow = state.follow.copy(
                notes = followResult.notes,
                bloggers = bloggers,
                loading = false,
                endReached = followResult.endReached,
                loaded = true,
                total = followResult.total,
                // Load-more continues after the rows just loaded.
                startRow = followResult.notes.size,
            ),
        )
    }
    followResult.error?.let { setEffect(UiEvent.ShowToast(it)) }
}
