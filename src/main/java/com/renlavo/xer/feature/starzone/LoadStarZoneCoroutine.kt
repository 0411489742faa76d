/*
 * Builds the plaza tab's first screen by fetching topics, the first page of notes and recent
 * posters in parallel, then writing all of them in one state update.
 */
package com.renlavo.xer.feature.starzone

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * 三个接口并发发起：话题（LoadTopics）、帖子（LoadNoteInfoList）、
 * 最近发帖用户（LoadLatelyNoteUsers），全部完成后一次性写入 state。
 */
internal suspend fun StarZoneViewModel.loadStarZone(isRefresh: Boolean) = coroutineScope {
    // Only a non-refresh load clears the previous error and shows the plaza loading indicator.
    if (!isRefresh) setState { state -> state.copy(error = null, plaza = state.plaza.copy(loading = true)) }
    val topicsDeferred = async { loadTopicsAsync() }
    val notesDeferred = async { loadNoteInfoListAsync(0) }
    val latelyDeferred = async { loadLatelyNoteUsersAsync() }

    val topics = topicsDeferred.await()
    val notes = notesDeferred.await()
    val latelyUsers = latelyDeferred.await()

    // A topics error takes precedence, and a notes error appears only when topics succeeded; the
    // same single message is stored and toasted.
    setState { state ->
        state.copy(
            isRefreshing = false,
            error = topics.error ?: notes.error,
            plaza = state.plaza.copy(
                banners = topics.bannerTopics,
                scrollTopics = topics.scrollTopics,
                notes = notes.notes,
                notesTotal = notes.total,
                endReached = notes.endReached,
                topicsTotal = topics.total,
                latelyNoteUsers = latelyUsers,
                loading = false,
            ),
        )
    }
    (topics.error ?: notes.error)?.let { setEffect(UiEvent.ShowToast(it)) }
}
