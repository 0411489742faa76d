/*
 * Sends LoadNextPage for an emitted index near the list end unless paging reports the end was
 * reached.
 */
package com.renlavo.xer.feature.video

import kotlinx.coroutines.flow.FlowCollector
import unnamed.VideoUiState
import unnamed.VideoInfo

class NearEndIndexCollector(private val videos: List<VideoInfo>, private val prefetchCount: Int, private val paging: VideoUiState, private val onEvent: (VideoEvent) -> Unit) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // E.g. 10 videos and prefetchCount 2: every emitted index of 7 or more triggers.
        val shouldLoadMore = (value >= videos.size - 1 - prefetchCount && !paging.endReached)
        if (shouldLoadMore) {
            onEvent(VideoEvent.LoadNextPage)
        }
    }
}
