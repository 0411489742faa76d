package com.renlavo.xer.feature.starzone

import unnamed.StarZoneUiState

/**
 * 按当前选中的标签页加载下一页，正在加载或已到底时直接返回。
 */
internal suspend fun StarZoneViewModel.loadMore(current: StarZoneUiState) {
    // Guards read the passed-in snapshot, not the latest state; tabs other than 0 to 2 do nothing.
    when (current.selectedTab) {
        0 -> {   // 帖子列表
            if (current.plaza.isLoadingMore || current.plaza.notesEndReached) return
            setState { state -> state.copy(plaza = state.plaza.copy(isLoadingMore = true)) }

            // The offset is the count already shown: with 20 notes loaded, the next request skips
            // 20.
            val skip = current.plaza.notes.size
            val noteResult = loadNoteInfoListAsync(skip = skip)
            // Appends to the latest state's list rather than the snapshot, so changes made during
            // the request are kept.
            setState { state ->
                state.copy(
                    plaza = state.plaza.copy(
                        notes = state.plaza.notes + noteResult.notes,
                        notesTotal = noteResult.total,
                        notesEndReached = noteResult.endReached,
                        isLoadingMore = false,
                    )
                )
            }
        }

        1 -> {   // 话题帖子列表
            if (current.topic.isLoading || current.topic.endReached) return
            setState { state -> state.copy(topic = state.topic.copy(isLoadingMore = true)) }

            val skip = current.topic.posts.size
            // Topic posts send both the offset and the stored page number.
            val page = current.topic.page
            val postResult = loadPostsAsync(skip = skip, page = page)
            // Unlike tab 0, no total is updated here.
            setState { state ->
                state.copy(
                    topic = state.topic.copy(
                        posts = state.topic.posts + postResult.posts,
                        isLoadingMore = false,
                        endReached = postResult.endReached,
                    )
                )
            }
        }

        2 -> {   // 关注用户帖子列表
            if (current.follow.isLoading || current.follow.endReached) return
            setState { state -> state.copy(follow = state.follow.copy(isLoadingMore = true)) }

            val skip = current.follow.notes.size
            val followResult = loadFollowUserNotesAsync(skip = skip)
            setState { state ->
                state.copy(
                    follow = state.follow.copy(
                        notes = state.follow.notes + followResult.notes,
                        isLoadingMore = false,
                        endReached = followResult.endReached,
                    )
                )
            }
        }
    }
}
