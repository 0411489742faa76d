/*
 * Sends a collect or uncollect call for one note to the model's repository, chosen by willCollect,
 * and returns the repository's ApiResult unchanged to the caller.
 */
package com.renlavo.xer.feature.starzone

import com.renlavo.xer.core.network.ApiResult

internal class CollectNoteRequest(
    private val willCollect: Boolean,
    private val model: StarZoneViewModel,
    private val noteIdString: String
) {
    suspend operator fun invoke(): ApiResult<*> {
        val request = this
        val result = if (request.willCollect) {
            request.model.repository.collectNote(noteId = request.noteIdString)
        } else {
            request.model.repository.uncollectNote(noteId = request.noteIdString)
        }
        return result
    }
}
