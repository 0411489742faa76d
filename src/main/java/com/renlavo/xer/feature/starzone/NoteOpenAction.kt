package com.renlavo.xer.feature.starzone

import com.renlavo.xer.data.model.FollowUserNote

class NoteOpenAction(
    private val note: FollowUserNote,
    private val onNoteClick: (Int, Any?, Any?) -> Unit,
) : () -> Unit {
    override fun invoke(): Unit = onNoteClick()

    private fun onNoteClick() = Unit.also {
        // Nothing fires when noteId is null; the two trailing arguments are always null.
        note.noteId?.let { noteId ->
            onNoteClick(noteId.toInt(), null, null)
        }
    }
}
