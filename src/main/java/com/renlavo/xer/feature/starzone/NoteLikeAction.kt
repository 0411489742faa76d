/*
 * Binds a note to a like callback as a no-argument action.
 */
package com.renlavo.xer.feature.starzone

import com.renlavo.xer.data.model.SearchNote

// 点赞回调：传入笔记 id 以及当前点赞数是否大于 0
class NoteLikeAction(
    private val onLike: (Int?, Boolean) -> Unit,
    private val note: SearchNote,
) : () -> Unit {
    fun notifyLike() {
        // A null count counts as 0, so likes = 3 passes true and null passes false.
        val previousLiked = (note.likes ?: 0) > 0
        onLike(note.noteId, previousLiked)
    }

    override operator fun invoke() = notifyLike()
}
