/*
 * Renders one followed-user note in a lazy list. The element at the given index is cast to
 * FollowUserNote and drawn by FollowUserNoteFeedItem, with open, collect and reply actions bound
 * to that note. An 8 dp light-gray divider follows the note.
 */
package com.renlavo.xer.feature.starzone

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renlavo.xer.data.model.FollowUserNote

class FollowUserNoteItemContent(
    private val list: List<Any>,
    private val onNoteOpen: (Int, Any?, Any?) -> Unit,
    private val onNoteCollect: (Int, Boolean) -> Unit,
    private val onNoteReply: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) = Unit.also {
        // The cast throws if the list holds anything other than a FollowUserNote at this index.
        val note = list[index] as FollowUserNote
        FollowUserNoteFeedItem(
            note = note,
            onOpen = remember(note, onNoteOpen) {
                NoteOpenAction(
                    note = note,
                    onNoteClick = onNoteOpen,
                )
            },
            onCollect = remember(note, onNoteCollect) {
                NoteCollectAction(
                    note = note,
                    onCollectClick = onNoteCollect,
                )
            },
            onReply = remember(note, onNoteReply) {
                NoteReplyAction(
                    note = note,
                    onReplyClick = onNoteReply,
                )
            },
        )
        // This separator is drawn after every note and fills the row width.
        Spacer(
            modifier = Modifier
                .height(8.dp)
                .fillMaxWidth()
                .background(Color(0xFFF5F5F5)),
        )
    }
}
