/*
 * Loads the next page for the selected tab (0 plaza, 1 topic, 2 follow) and appends it to that
 * tab's list, while any other tab value does nothing. Each branch keeps the same order: return if
 * a load is running or the end was reached, set loadingMore, fetch from the current list size,
 * then append and clear loadingMore. The guards read the passed snapshot, while the appends use
 * the state at update time.
 */
package com.renlavo.xer.feature.starzone

import unnamed.StarZoneUiState

/**
 * 按当前选中的标签页加载下一页，正在加载或已到底时直接返回。
 */
internal suspend fun StarZoneViewModel.loadMore(current: StarZoneUiState) {
    when (current.selectedTab) {
        0 -> {   // 帖子列表
            if (current.plaza.loadingMore || current.plaza.endReached) return
            setState { state -> state.copy(plaza = state.plaza.copy(loadingMore = true)) }

            // The offset is the count of notes already shown, so with 20 loaded notes the request
            // starts at row 20.
            val skip = current.plaza.notes.size
            val noteResult = loadNoteInfoListAsync(startRow = skip)
            // The new page is appended to the notes held in state at update time, not to those in
            // current.
            setState { state ->
                state.copy(
                    plaza = state.plaza.copy(
                        notes = state.plaza.notes + noteResult.notes,
                        notesTotal = noteResult.total,
                        endReached = noteResult.endReached,
                        loadingMore = false,
                    )
                )
            }
        }

        1 -> {   // 话题帖子列表
            if (current.topic.loading || current.topic.loadingMore || current.topic.endReached) return
            setState { state -> state.copy(topic = state.topic.copy(loadingMore = true)) }

            // The topic offset counts entries in tags, which is where fetched posts are appended.
            val skip = current.topic.tags.size
            val page = current.topic.page
            val postResult = loadPostsAsync(startRow = skip, type = current.topic.type)
            setState { state ->
                state.copy(
                    topic = state.topic.copy(
                        tags = state.topic.tags + postResult.posts,
                        loadingMore = false,
                        endReached = postResult.endReached,
                    )
                )
            }
        }

        2 -> {   // 关注用户帖子列表
            if (current.follow.loading || current.follow.loadingMore || current.follow.endReached) return
            setState { state -> state.copy(follow = state.follow.copy(loadingMore = true)) }

            val skip = current.follow.notes.size
            val followResult = loadFollowUserNotesAsync(startRow = skip)
            setState { state ->
                state.copy(
                    follow = state.follow.copy(
                        notes = state.follow.notes + followResult.notes,
                        loadingMore = false,
                        endReached = followResult.endReached,
                    )
                )
            }
        }
    }
}
