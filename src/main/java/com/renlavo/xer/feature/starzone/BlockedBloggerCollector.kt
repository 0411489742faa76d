/*
 * Takes maps of user id to follow status and removes every user mapped to false in a single
 * setState update. The users are removed from the follow tab's bloggers and notes and from the
 * plaza's followed bloggers. emit casts the raw value, onFollowStatuses picks out the false
 * entries, and removeUsers builds the new state from the current one.
 */
package com.renlavo.xer.feature.starzone

import kotlinx.coroutines.flow.FlowCollector
import unnamed.StarZoneUiState

internal class BlockedBloggerCollector(
    private val model: StarZoneViewModel
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The cast checks only that the value is a Map; a value that is not a Map throws
        // ClassCastException.
        onFollowStatuses(value as Map<String, Boolean>)
    }

    private fun onFollowStatuses(
        statuses: Map<String, Boolean>
    ) {
        if (statuses.isEmpty()) return
        // Users whose status turned false are dropped from the follow tab
        val filteredEntries = statuses.entries.filter {
            !it.value
        }
        val unfollowedEntries = filteredEntries
        val unfollowedIds = unfollowedEntries.map { it.key }
        val unfollowedIdSet = unfollowedIds.toSet()
        val removedUserIds = unfollowedIdSet
        // With {"7": false, "9": true} only "7" is removed; when every status is true, no state
        // update is made.
        if (removedUserIds.isEmpty()) return
        val collector = this
        collector.model.setState { removeUsers(removedUserIds, it) }
    }

    private fun removeUsers(
        removedUserIds: Set<String>,
        currentState: StarZoneUiState
    ): StarZoneUiState {
        val remainingBloggers = currentState.follow.bloggers.filterNot {
            // Ids are compared as strings, so a userId of 7 matches the key "7"; items whose
            // userId is null are never removed.
            it.userId?.toString() in removedUserIds
        }
        val remainingNotes = currentState.follow.notes.filterNot {
            it.userId?.toString() in removedUserIds
        }
        val newState = currentState.copy(
            follow = currentState.follow.copy(
                notes = remainingNotes,
                bloggers = remainingBloggers
            ),
            // The follow tab shows the plaza's followed bloggers until its own list loads: they go too.
            plaza = currentState.plaza.copy(
                followedBloggers = currentState.plaza.followedBloggers.filterNot { it.userId?.toString() in removedUserIds }
            )
        )
        return newState
    }
}
