/*
 * Lists every user action the publish screen sends as an MVI intent, as a sealed hierarchy so a
 * when over it can be checked for completeness. Objects carry no data; data classes carry the
 * value the action needs.
 */
package com.renlavo.xer.feature.publish

import android.net.Uri
import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.data.model.SelectedRoom
import com.renlavo.xer.data.model.SelectedTopic
import unnamed.MviIntent

sealed class PublishEvent : MviIntent {
    data object ClearRoom : PublishEvent()
    /**
     * The Uri is nullable, so this event can also be sent with no picked file.
     */
    data class CoverSelected(val coverUri: Uri?) : PublishEvent()
    data class VideoSelected(val videoUri: Uri?) : PublishEvent()
    data class PublishContentChanged(val content: String) : PublishEvent()
    data class UpdateRoom(val room: SelectedRoom) : PublishEvent()
    data class LoadEditNote(val note: FollowUserNote) : PublishEvent()
    data class SetTopics(val topics: List<SelectedTopic>) : PublishEvent()
    /**
     * Coordinates arrive as strings, not as numbers.
     */
    data class UpdateLocation(
        val name: String, val lat: String, val lng: String,
        val address: String, val city: String, val district: String
    ) : PublishEvent()
    data object UploadClicked : PublishEvent()
    data object PublishClicked : PublishEvent()
    data object ToggleSelfVisible : PublishEvent()
    data object ToggleLinkToMallHome : PublishEvent()
    data class ToggleTopic(val topic: SelectedTopic) : PublishEvent()
    data class AddCustomTopic(val topic: String) : PublishEvent()
    data class PendingTopicInputChanged(val text: String) : PublishEvent()
}
