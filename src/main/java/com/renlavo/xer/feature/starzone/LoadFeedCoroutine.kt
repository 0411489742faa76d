package com.renlavo.xer.feature.starzone

import kotlinx.coroutines.coroutineScope
import unnamed.CoroutineLauncher

/**
 * 并发加载关注用户帖子与已关注博主列表，全部完成后一次性写入 state。
 */
internal suspend fun StarZoneViewModel.loadFeed(isRefresh: Boolean) = coroutineScope {
    // A refresh keeps the current list on screen; only the first load shows the loading state.
    if (!isRefresh) setState { state ->
        state.copy(
            follow = state.follow.copy(isLoading = true),
        )
    }

    // Both requests are started before either is awaited, so they run at the same time.
    val afollow = CoroutineLauncher.async(this) {
        loadFollowUserNotesAsync(0)
    }
    val afbloggers = CoroutineLauncher.async(this) {
        loadFollowedBloggersAsync()
    }

    val followResult = afollow.await()
    val bloggers = afbloggers.await()
    setState { state ->
        state.copy(
            isRefreshing = false,
            follow = state.follow.copy(
                notes = followResult.notes,
                bloggers = bloggers,
                isLoading = false,
                endReached = followResult.endReached,
                loaded = true,
                total = followResult.total,
            ),
        )
    }
    followResult.error?.let { setEffect(UiEvent.ShowToast(it)) }
}
