/*
 * Reports a collect click with the note id and whether collect is above zero, with null counted as
 * 0; a note without an id is ignored.
 */
package com.renlavo.xer.feature.starzone

import com.renlavo.xer.data.model.FollowUserNote

class NoteCollectAction(
    private val note: FollowUserNote,
    private val onCollectClick: (Int, Boolean) -> Unit,
) : () -> Unit {
    override fun invoke(): Unit = onCollectClick()

    private fun onCollectClick() = Unit.also {
        note.noteId?.let { noteId ->
            onCollectClick(
                noteId,
                (note.collect ?: 0) > 0,
            )
        }
    }
}
