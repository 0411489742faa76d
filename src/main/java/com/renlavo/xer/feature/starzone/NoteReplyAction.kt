/*
 * Reply click action that forwards the note id to onReplyClick, or does nothing when the note has
 * no id.
 */
package com.renlavo.xer.feature.starzone

import com.renlavo.xer.data.model.FollowUserNote

class NoteReplyAction(
    private val note: FollowUserNote,
    private val onReplyClick: (Int) -> Unit,
) : () -> Unit {
    override fun invoke(): Unit = onReplyClick()

    private fun onReplyClick() = Unit.also {
        note.noteId?.let { noteId ->
            onReplyClick(noteId)
        }
    }
}
