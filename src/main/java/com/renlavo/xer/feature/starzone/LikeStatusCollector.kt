/*
 * Applies maps of note id to like status to both note lists in one setState update. emit casts the
 * raw value, onLikeStatuses skips empty maps, and applyLikeStatuses copies only the plaza and
 * follow notes whose id has an entry.
 */
package com.renlavo.xer.feature.starzone

import kotlinx.coroutines.flow.FlowCollector
import unnamed.StarZoneUiState

internal class LikeStatusCollector(
    private val model: StarZoneViewModel
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A value that is not a Map throws ClassCastException here.
        onLikeStatuses(value as Map<Any?, Boolean>)
    }

    private fun onLikeStatuses(
        newLikeStatuses: Map<Any?, Boolean>
    ) {
        // An empty map returns before setState, so no new state object is produced.
        if (newLikeStatuses.isEmpty()) return
        val collector = this
        collector.model.setState {
            applyLikeStatuses(newLikeStatuses, it)
        }
    }

    private fun applyLikeStatuses(
        newLikeStatuses: Map<Any?, Boolean>,
        currentState: StarZoneUiState
    ): StarZoneUiState {
        val newState = currentState.copy(
            plaza = currentState.plaza.copy(
                notes = currentState.plaza.notes.map { note ->
                    val newLikeStatus = newLikeStatuses[note.noteId]
                    if (newLikeStatus != null) {
                        // Plaza notes store the like flag (likes) as 1 or 0, not a Boolean; notes absent from the map
                        // keep their value.
                        note.copy(likes = if (newLikeStatus) 1 else 0)
                    } else {
                        note
                    }
                }
            ),
            follow = currentState.follow.copy(
                notes = currentState.follow.notes.map { note ->
                    val newLikeStatus = note.noteId
                        ?.let { newLikeStatuses[it] }

                    // Follow notes without a noteId keep their state.
                    if (newLikeStatus != null) {
                        note.copy(isLiked = if (newLikeStatus) 1 else 0)
                    } else {
                        note
                    }
                }
            )
        )
        return newState
    }
}
