package com.renlavo.xer.ui

/** Deletes a forum note through the view model's API service; the id is sent as a string. */
class DeleteForumNoteCall(private val model: MineViewModel, private val noteId: Int) {
    /**
     * noteId goes out as a decimal string, for example 42 becomes "42".
     */
    suspend fun execute() = model.apiService.deleteForumNoteInfo(noteId.toString())
}
