package com.renlavo.xer.feature.starzone

import com.renlavo.xer.data.model.SearchNote

// 打开笔记：publishType 为 2 且附加数据齐全时一并传递，否则只传笔记 id
class NoteOpenAction(
    private val note: SearchNote,
    private val ints: IntArray?,
    private val list: ArrayList<Any?>?,
    private val onOpen: (Int?, IntArray?, ArrayList<Any?>?) -> Unit
) : () -> Unit {
    fun openNote() {
        // Extras pass only when publishType is 2 and both are non-null; otherwise both go as null.
        return if (note.publishType == 2 && ints != null && list != null) {
            onOpen(note.noteId, ints, list)
        } else {
            onOpen(note.noteId, null, null)
        }
    }

    override operator fun invoke() {
        openNote()
    }
}
