/*
 * Wraps one of two ways of opening a note in a no-argument closure chosen at construction, so
 * callers invoke every note the same way. The private constructor stores the closure, and invoke
 * only runs it.
 */
package com.renlavo.xer.feature.starzone

import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.data.model.SearchNote

/**
 * Opens a note: a followed user's note (its id only) or a plaza note (with the video extras).
 */
class NoteOpenAction private constructor(
    private val open: () -> Unit,
) : () -> Unit {

    constructor(
        note: FollowUserNote,
        onNoteClick: (Int, Any?, Any?) -> Unit,
    ) : this({ onNoteClick(note, onNoteClick) })

    // 打开笔记：publishType 为 2 且附加数据齐全时一并传递，否则只传笔记 id
    constructor(
        note: SearchNote,
        videoIds: IntArray?,
        videoCovers: ArrayList<Any?>?,
        onOpen: (Int?, IntArray?, ArrayList<Any?>?) -> Unit,
    ) : this({ openNote(note, videoIds, videoCovers, onOpen) })

    override fun invoke(): Unit = open()

    private companion object {
        fun onNoteClick(note: FollowUserNote, onNoteClick: (Int, Any?, Any?) -> Unit) = Unit.also {
            // A followed-user note with a null id opens nothing; both extra arguments are always
            // null on this path.
            note.noteId?.let { noteId ->
                onNoteClick(noteId, null, null)
            }
        }

        fun openNote(
            note: SearchNote,
            videoIds: IntArray?,
            videoCovers: ArrayList<Any?>?,
            onOpen: (Int?, IntArray?, ArrayList<Any?>?) -> Unit,
        ) {
            // Example: publishType 2 with both extras non-null forwards them. If videoCovers is
            // null, or the type is anything else, only the id is sent, and that id may itself be
            // null.
            return if (note.publishType == 2 && videoIds != null && videoCovers != null) {
                onOpen(note.noteId, videoIds, videoCovers)
            } else {
                onOpen(note.noteId, null, null)
            }
        }
    }
}
