package com.renlavo.xer.feature.video

import com.renlavo.xer.core.network.ApiResult

/**
 * Encapsulates the logic for toggling video like state.
 *
 * Calls the star-zone like/unlike API for the given video ID.
 */
internal class ToggleVideoLike(
    private val wasLiked: Boolean,
    private val model: VideoViewModel,
    private val videoId: String,
) {
    /**
     * Returns the API result untouched; the caller updates like state and reports errors.
     */
    suspend operator fun invoke(): ApiResult<*> {
        val repo = model.starZoneRepository
        return if (wasLiked) repo.unlikeNote(videoId)
        else repo.likeNote(videoId)
    }
}
