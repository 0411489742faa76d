/*
 * For each emitted current index, preloads the neighbouring items when enabled, then tells the
 * pool to release every player except the current and neighbour urls.
 */
package com.renlavo.xer.feature.video

import kotlinx.coroutines.flow.FlowCollector
import unnamed.PlayerPool
import unnamed.VideoInfo

class AdjacentItemsCollector(private val preloadNeighbors: Boolean, private val playerPool: PlayerPool, private val videos: List<VideoInfo>) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Keep the current item and, if enabled, its direct neighbours
        val retain = buildSet {
            // The index must be within videos or this throws; e.g. index 0 of three videos keeps
            // urls 0 and 1 only.
            add(videos[value].url)
            if (preloadNeighbors) {
                val left = value - 1
                if (left >= 0) add(videos[left].url)
                val right = value + 1
                if (right < videos.size) add(videos[right].url)
            }
        }
        if (preloadNeighbors) {
            val left = value - 1
            if (left >= 0) playerPool.preload(videos[left].url)
            val right = value + 1
            if (right < videos.size) playerPool.preload(videos[right].url)
        }
        playerPool.releaseExcept(retain)
    }
}
