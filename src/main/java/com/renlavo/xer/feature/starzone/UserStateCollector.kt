/*
 * Applies follow events to the UI: the author id comes from the loaded detail's userMap.userId or
 * else forumNoteMap.createBy, and isFollowing changes only when that id equals event.userId. With
 * no detail loaded, events are ignored.
 */
package com.renlavo.xer.feature.starzone

import kotlinx.coroutines.flow.FlowCollector
import unnamed.FollowEvent

/**
 * 用户关注状态变更收集器
 */
class UserStateCollector(
    private val viewModel: NoteDetailViewModel
) : FlowCollector<FollowEvent> {

    private fun handleUserStateChange(event: FollowEvent) {
        val currentUserId = viewModel._uiState.value.noteDetail?.let {
            it.userMap?.userId ?: it.forumNoteMap?.createBy
        }?.toString()
        if (currentUserId != null && currentUserId == event.userId) {
            viewModel._uiState.value = viewModel._uiState.value.copy(isFollowing = event.isFollowed)
        }
    }

    override suspend fun emit(value: FollowEvent) {
        handleUserStateChange(value)
    }
}
