/*
 * Mirrors collect-state events into the UI: an event changes isCollected only when its noteId
 * equals the view model's currentNoteId, so events for other notes are ignored.
 */
package com.renlavo.xer.feature.starzone

import kotlinx.coroutines.flow.FlowCollector
import unnamed.CollectStateManager.CollectState

/**
 * 笔记收藏状态变更收集器
 */
class NoteStateCollector(
    private val viewModel: NoteDetailViewModel
) : FlowCollector<CollectState> {

    private fun handleNoteStateChange(event: CollectState) {
        if (event.noteId == viewModel.currentNoteId) {
            viewModel._uiState.value = viewModel._uiState.value.copy(isCollected = event.isCollected)
        }
    }

    override suspend fun emit(value: CollectState) {
        handleNoteStateChange(value)
    }
}
