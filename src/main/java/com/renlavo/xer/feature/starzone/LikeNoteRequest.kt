/*
 * Sends a like call for one note when willLike is true, and an unlike call otherwise, through the
 * model's repository, returning its ApiResult as is.
 */
package com.renlavo.xer.feature.starzone

import com.renlavo.xer.core.network.ApiResult

internal class LikeNoteRequest(
    private val willLike: Boolean,
    private val model: StarZoneViewModel,
    private val noteIdString: String
) {
    suspend operator fun invoke(): ApiResult<*> {
        val request = this
        val result = if (request.willLike) {
            request.model.repository.likeNote(noteId = request.noteIdString)
        } else {
            request.model.repository.unlikeNote(noteId = request.noteIdString)
        }
        return result
    }
}
