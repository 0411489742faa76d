package com.renlavo.xer.ui

/** Updates the user's collect state of a note through the view model's API service; the id is sent as a string. */
class UpdateNoteCollectCall(private val model: MineViewModel, private val noteId: Int, private val type: String) {
    /**
     * noteId goes out as a decimal string, for example 7 becomes "7".
     */
    suspend fun execute() = model.apiService.updateUserNoteCollect(noteId.toString(), type)
}
