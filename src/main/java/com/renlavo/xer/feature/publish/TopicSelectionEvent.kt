/*
 * Defines the closed set of topic-selection intents as MviIntent subtypes, so a `when` over them
 * can be exhaustive.
 */
package com.renlavo.xer.feature.publish

import unnamed.MviIntent

sealed class TopicSelectionEvent : MviIntent {
    data object LoadTopics : TopicSelectionEvent()
    data class ChangeSortType(val type: Int) : TopicSelectionEvent()
    data class Search(val query: String) : TopicSelectionEvent()
    data object ClearSearch : TopicSelectionEvent()
    /**
     * Carries a name plus a nullable id, while RemoveSelection identifies a topic by name alone.
     */
    data class ToggleSelection(val topicName: String, val topicId: Int?) : TopicSelectionEvent()
    data class RemoveSelection(val topicName: String) : TopicSelectionEvent()
    data class CreateTopic(val name: String) : TopicSelectionEvent()
}
