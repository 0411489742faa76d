/*
 * Defines every intent the publishing screen's MVI layer can receive, as one sealed hierarchy
 * implementing MviIntent. Each case is an immutable value holding only the data for one edit or
 * command, so a handler can branch on the type alone.
 */
package com.renlavo.xer.feature.publish

import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.data.model.SelectedRoom
import com.renlavo.xer.data.model.SelectedTopic
import unnamed.MviIntent

/**
 * Being sealed, a `when` over PublishAction can be exhaustive, so adding a case forces every
 * exhaustive `when` to handle it.
 */
sealed class PublishAction : MviIntent {
    data class AddCustomTopic(val topic: String) : PublishAction()
    data class AddImages(val uriStrings: List<String>) : PublishAction()
    data class UpdateTitle(val title: String) : PublishAction()
    data class UpdateContent(val content: String) : PublishAction()
    /**
     * Coordinates stay as strings here, so any parsing or format check is left to whoever handles
     * this intent.
     */
    data class UpdateLocation(
        val name: String,
        val lat: String,
        val lng: String,
        val address: String,
        val city: String,
        val district: String,
    ) : PublishAction()

    data class UpdateRoom(val room: SelectedRoom) : PublishAction()
    /**
     * Payload-free cases are data objects, giving one instance each, with equality and toString
     * based on the type alone.
     */
    data object ClearRoom : PublishAction()
    data object ToggleSelfVisible : PublishAction()
    data class SetTopics(val topics: List<SelectedTopic>) : PublishAction()
    data class ToggleTopic(val topic: SelectedTopic) : PublishAction()
    data class PendingTopicInputChanged(val text: String) : PublishAction()
    data class LoadEditNote(val note: FollowUserNote) : PublishAction()
    data object ToggleLinkToMallHome : PublishAction()
    /**
     * These indices are plain Ints with no range check here, so the receiver must validate them
     * against its current image list.
     */
    data class RetryUpload(val index: Int) : PublishAction()
    data class SetCoverIndex(val index: Int) : PublishAction()
    data class RemoveImage(val index: Int) : PublishAction()
    data class ReorderImages(val fromIndex: Int, val toIndex: Int) : PublishAction()
    data object PublishClicked : PublishAction()
    data object RetryAllFailed : PublishAction()
}
