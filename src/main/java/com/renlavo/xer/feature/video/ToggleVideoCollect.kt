package com.renlavo.xer.feature.video

import com.renlavo.xer.core.network.ApiResult

/**
 * Encapsulates the logic for toggling video collect (favorite) state.
 *
 * Calls the star-zone collect/uncollect API for the given video ID.
 */
internal class ToggleVideoCollect(
    private val wasCollected: Boolean,
    private val model: VideoViewModel,
    private val videoId: String,
) {
    /**
     * Returns the raw result and leaves UI state alone, so the caller must apply any state change
     * and report errors.
     */
    suspend operator fun invoke(): ApiResult<*> {
        val repo = model.starZoneRepository
        return if (wasCollected) repo.uncollectNote(videoId)
        else repo.collectNote(videoId)
    }
}
