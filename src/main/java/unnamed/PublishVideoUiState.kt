/*
 * Holds, as one immutable UiState value, everything a video-publishing screen shows: upload and
 * publish flags with byte progress, the chosen video and cover as URI strings with their uploaded
 * URLs, post text, topics, visibility, location fields, a room and an error message.
 */
package unnamed

import com.renlavo.xer.data.model.SelectedRoom
import com.renlavo.xer.data.model.SelectedTopic

/**
 * Every field has a default, so PublishVideoUiState() is an empty starting state; all fields are
 * val, so each change yields a new instance.
 */
data class PublishVideoUiState(
    val isUploading: Boolean = false,
    val isPublishing: Boolean = false,
    val uploadProgress: Float = 0f,
    val uploadBytes: Long = 0L,
    val uploadTotal: Long = 0L,
    val selectedVideoUriString: String? = null,
    val uploadedUrl: String? = null,
    val publishContent: String = "",
    val selectedTopics: List<SelectedTopic> = emptyList(),
    val recommendedTopics: List<SelectedTopic> = emptyList(),
    val isSelfVisible: Boolean = false,
    val locationName: String = "",
    val locationAddress: String = "",
    val locationCity: String = "",
    val locationDistrict: String = "",
    val latitude: String = "",
    val longitude: String = "",
    val selectedRoom: SelectedRoom? = null,
    val linkToMallHome: Boolean = false,
    val error: String? = null,
    val coverUriString: String? = null,
    val isCoverUploading: Boolean = false,
    val coverUploadedUrl: String? = null,
    val pendingTopicInput: String = "",
    val editingNoteId: Int? = null
) : UiState
