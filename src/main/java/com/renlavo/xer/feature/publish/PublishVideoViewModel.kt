/*
 * Runs a screen for publishing a new video note or editing an existing one. UI events come in
 * through onEvent and become immutable copies of PublishVideoUiState via setState, while network
 * and upload work runs in viewModelScope coroutines on the IO dispatcher. The video goes through
 * the CosUploader, which reports progress back into state; the cover image goes through
 * AttachmentRepository; publish builds an AddForumNoteInfoRequest from the current state and sends
 * it to the add or update endpoint. Two job fields let a new selection cancel the previous upload,
 * and publish refuses to run until a video URL has been uploaded or loaded from an edited note.
 */
package com.renlavo.xer.feature.publish

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.renlavo.xer.core.base.BaseViewModel
import com.renlavo.xer.core.network.ApiResult
import com.renlavo.xer.core.network.ApiService
import com.renlavo.xer.core.network.ErrorMapper
import com.renlavo.xer.core.network.requireData
import com.renlavo.xer.core.network.requireSuccess
import com.renlavo.xer.data.model.AddForumNoteInfoRequest
import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.data.model.ForumNoteFileUrl
import com.renlavo.xer.data.model.SelectedRoom
import com.renlavo.xer.data.model.SelectedTopic
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AttachmentRepository
import unnamed.CosUploader
import unnamed.PublishVideoUiState
import unnamed.UserStore
import kotlinx.coroutines.Dispatchers

/**
 * Hilt supplies the four collaborators, and the base class is seeded with a default
 * PublishVideoUiState, so every field keeps its default until an event or the topic load changes
 * it.
 */
@HiltViewModel
class PublishVideoViewModel @Inject constructor(
    private val cosUploadRepository: CosUploader,
    private val attachmentRepository: AttachmentRepository,
    private val userStore: UserStore,
    internal val apiService: ApiService,
) : BaseViewModel<PublishVideoUiState, PublishEvent, PublishEffect>(PublishVideoUiState()) {

    /**
     * Holds the running video upload. It is replaced on each launch, and the cancellation handler
     * compares it by identity to tell whether the cancelled coroutine is still the current one.
     */
    private var uploadJob: Job? = null

    /**
     * Plays the same role for the cover upload, with the same identity check in its cancellation
     * handler.
     */
    private var coverUploadJob: Job? = null

    init {
        // Runs asynchronously, so the recommended topics may arrive after the user has already
        // sent events.
        loadRecommendedTopics()
    }

    private fun loadRecommendedTopics() {
        viewModelScope.launch {
            try {
                // Whatever is thrown on the IO dispatcher, by the request or by requireData,
                // reaches the catch below.
                val response = withContext(Dispatchers.IO) {
                    apiService.queryNoteTopicsList().requireData()
                }
                // Items with a null topicName are dropped and the remaining names are trimmed, so
                // "  pets " becomes "pets".
                setState { state ->
                    withTopics(
                        response.list
                            .mapNotNull { item -> item.topicName?.trim()?.let { name -> SelectedTopic(id = item.topicId, name = name) } },
                        state,
                    )
                }
            } catch (_: Throwable) {
                // Errors are ignored; the recommended topics are left unchanged.
            }
        }
    }

    /**
     * Replaces only the recommended list; the user's selected topics are untouched.
     */
    private fun withTopics(topics: List<SelectedTopic>, state: PublishVideoUiState) =
        state.copy(recommendedTopics = topics)

    override fun onEvent(event: PublishEvent) {
        when (event) {
            is PublishEvent.VideoSelected -> onVideoSelected(event.videoUri)
            is PublishEvent.CoverSelected -> onCoverSelected(event.coverUri)
            is PublishEvent.UploadClicked -> uploadSelectedVideoIfNeeded()
            is PublishEvent.PublishClicked -> publish()
            is PublishEvent.PublishContentChanged -> setState { it.copy(publishContent = event.content) }
            is PublishEvent.ToggleTopic -> onToggleTopic(event.topic)
            is PublishEvent.AddCustomTopic -> onAddCustomTopic(event.topic)
            is PublishEvent.SetTopics -> setState { state ->
                state.copy(selectedTopics = event.topics)
            }
            // The flag is inverted inside setState, so it flips the latest state rather than a
            // value read earlier.
            PublishEvent.ToggleSelfVisible -> setState { state -> state.copy(isSelfVisible = !state.isSelfVisible) }
            is PublishEvent.UpdateLocation -> setState { state ->
                state.copy(
                    locationName = event.name,
                    locationAddress = event.address,
                    locationCity = event.city,
                    locationDistrict = event.district,
                    latitude = event.lat,
                    longitude = event.lng,
                )
            }
            is PublishEvent.UpdateRoom -> setState { state -> state.copy(selectedRoom = event.room) }
            PublishEvent.ClearRoom -> setState { state -> state.copy(selectedRoom = null) }
            PublishEvent.ToggleLinkToMallHome -> setState { state -> state.copy(linkToMallHome = !state.linkToMallHome) }
            is PublishEvent.PendingTopicInputChanged -> setState { state -> state.copy(pendingTopicInput = event.text) }
            is PublishEvent.LoadEditNote -> onLoadEditNote(event.note)
        }
    }

    private fun onLoadEditNote(note: FollowUserNote) {
        // Prefers the first medium with a non-blank videoUrl; if there is none, it falls back to
        // the first medium's videoUrl, which may itself be null or blank.
        val videoUrl = note.noteMediumList
            ?.firstOrNull { !it?.videoUrl.isNullOrBlank() }
            ?.videoUrl
            ?: note.noteMediumList?.firstOrNull()?.videoUrl
        // A non-blank picture on a medium wins; otherwise the note-level pictureUrl is used.
        val coverUrl = note.noteMediumList
            ?.firstOrNull { !it?.pictureUrl.isNullOrBlank() }
            ?.pictureUrl
            ?: note.pictureUrl
        // zip stops at the shorter list, so 3 ids with 2 names give 2 topics, and null topicIds
        // give none. Each name is cleaned of a leading "#".
        val topics = note.topicIds
            ?.zip(note.topicNames.orEmpty()) { id, name -> SelectedTopic(id = id, name = name.trim().removePrefix("#").trim()) }
            .orEmpty()
        // A room is restored only when houseId is non-blank.
        val room = note.houseId?.takeIf { it.isNotBlank() }?.let {
            SelectedRoom(
                id = note.houseId,
                title = note.houseName.orEmpty(),
            )
        }
        // Both the selected and uploaded video fields get the same remote URL, so publish accepts
        // the note without a new upload and UploadClicked reports it as already uploaded. The
        // values 1 for showPermission and isMall map back to the two toggles, mirroring the
        // mapping publish sends. Setting editingNoteId switches publish to the update call.
        setState { state ->
            state.copy(
                selectedVideoUriString = videoUrl,
                uploadedUrl = videoUrl,
                publishContent = note.noteTitle.orEmpty(),
                selectedTopics = topics,
                isSelfVisible = note.showPermission == 1,
                locationName = note.position.orEmpty(),
                locationAddress = note.address.orEmpty(),
                locationCity = note.city.orEmpty(),
                locationDistrict = note.zone.orEmpty(),
                latitude = note.lat.orEmpty(),
                longitude = note.lng.orEmpty(),
                selectedRoom = room,
                linkToMallHome = note.isMall == 1,
                error = null,
                coverUriString = coverUrl,
                coverUploadedUrl = coverUrl,
                editingNoteId = note.noteId,
            )
        }
    }

    private fun onVideoSelected(videoUri: Uri?) {
        // Cancelling before reassignment means the old job no longer matches uploadJob once
        // uploadVideo stores the new job, so its cancellation handler leaves the new upload's
        // state alone.
        uploadJob?.cancel()
        if (videoUri == null) {

            setState {
                it.copy(
                    selectedVideoUriString = null,
                    uploadedUrl = null,
                    isUploading = false,
                    uploadProgress = 0f,
                    uploadBytes = 0L,
                    uploadTotal = 0L,
                    error = null,
                )
            }
            return
        }

        // isUploading must be reset here, because otherwise uploadVideo's guard would skip the new
        // upload while the old job's flag is still set.
        setState {
            it.copy(
                selectedVideoUriString = videoUri.toString(),
                uploadedUrl = null,
                isUploading = false,
                uploadProgress = 0f,
                uploadBytes = 0L,
                uploadTotal = 0L,
                error = null,
            )
        }
        uploadVideo(videoUri = videoUri)
    }

    private fun onAddCustomTopic(topic: String) {
        // Cleaning gives, for example, "  #city walk " → "city walk", cut to 15 characters. The
        // topic has no id, so publish sends it in topicName.
        val cleaned = topic.trim().removePrefix("#").trim().take(15)
        if (cleaned.isBlank()) return
        // The duplicate check runs inside setState against the latest list; a repeated name
        // returns the state unchanged.
        setState { state ->
            if (state.selectedTopics.any { it.name == cleaned }) return@setState state
            state.copy(selectedTopics = state.selectedTopics + SelectedTopic(name = cleaned))
        }
    }

    private fun onToggleTopic(topic: SelectedTopic) {
        val cleaned = topic.name.trim().removePrefix("#").trim()
        if (cleaned.isBlank()) return
        // An existing topic is matched by cleaned name alone, whatever its id. A new topic keeps
        // the given id and, unlike custom topics, is not cut to 15 characters.
        setState { state ->
            val existed = state.selectedTopics.firstOrNull { it.name == cleaned }
            if (existed != null) {
                state.copy(selectedTopics = state.selectedTopics - existed)
            } else {
                state.copy(selectedTopics = state.selectedTopics + SelectedTopic(id = topic.id, name = cleaned))
            }
        }
    }

    private fun onRemoveTopic(topicName: String) {
        setState { state ->
            state.copy(selectedTopics = state.selectedTopics.filter { it.name != topicName })
        }
    }

    private fun onCoverSelected(coverUri: Uri?) {
        coverUploadJob?.cancel()
        if (coverUri == null) {
            // When a running upload was just cancelled, coverUploadJob still refers to it, so its
            // cancellation handler clears isCoverUploading.
            setState { it.copy(coverUriString = null, coverUploadedUrl = null) }
            return
        }
        setState { it.copy(coverUriString = coverUri.toString(), coverUploadedUrl = null, isCoverUploading = true) }
        coverUploadJob = viewModelScope.launch {
            try {
                // Takes only the first emission. A missing user or a userId of 0 counts as not
                // logged in: the cover is dropped and a login prompt is shown.
                val userInfo = userStore.userInfoFlow().first()
                val userId = userInfo?.userId ?: 0L
                if (userId == 0L) {
                    setState { it.clearUploadState() }
                    setEffect(PublishEffect.ShowMessage("请先登录"))
                    return@launch
                }
                val ahrId = "SQ${userId}"
                val result = withContext(Dispatchers.IO) {
                    // The upload gets a single-item list with the id built above; the "img" and 0
                    // arguments are passed as given.
                    attachmentRepository.uploadFiles(ahrId, listOf(coverUri), "img", 0)
                }
                // An empty result list counts as failure; on success only the first URL is kept.
                if (result.isNotEmpty()) {
                    setState { it.applyCoverUrl(result) }
                    setEffect(PublishEffect.ShowMessage("封面上传成功"))
                } else {
                    setState { it.markCoverFailed() }
                    setEffect(PublishEffect.ShowMessage("封面上传失败"))
                }
            } catch (e: CancellationException) {
                // Only the current job clears the flag. A job cancelled because a newer cover
                // replaced it leaves the newer upload's isCoverUploading set.
                if (coverUploadJob === coroutineContext[Job]) setState { it.markCoverCancelled() }
            } catch (e: Throwable) {
                // Other errors are mapped to an ApiResult.Error for the message, and the selected
                // cover is dropped.
                val error = ErrorMapper.toApiResultError(e)
                setState { it.markCoverError() }
                setEffect(PublishEffect.ShowMessage("封面上传失败: ${error.message}"))
            }
        }
    }

    private fun uploadSelectedVideoIfNeeded() {
        // The checks run in order: no selection shows a message, a running upload is ignored
        // silently, an existing URL (including one from an edited note) shows a message, and
        // anything else uploads again. After a failed upload, uploadedUrl is null and isUploading
        // is false, so a retry reaches the else branch.
        val localVideoUri = uiState.value.selectedVideoUriString?.takeIf { it.isNotBlank() }
        when {
            localVideoUri == null -> {
                setEffect(PublishEffect.ShowMessage("请先选择视频"))
            }

            uiState.value.isUploading -> return
            !uiState.value.uploadedUrl.isNullOrBlank() -> {
                setEffect(PublishEffect.ShowMessage("视频已上传"))
            }

            else -> uploadVideo(Uri.parse(localVideoUri))
        }
    }

    private fun uploadVideo(videoUri: Uri?) {
        if (videoUri == null) {
            setEffect(PublishEffect.ShowMessage("请先选择视频"))
            return
        }
        // This guard keeps at most one video upload job running from this method.
        if (uiState.value.isUploading) return

        setState {
            it.copy(
                isUploading = true,
                uploadProgress = 0f,
                uploadBytes = 0L,
                uploadTotal = 0L,
                uploadedUrl = null,
                error = null,
            )
        }

        uploadJob = viewModelScope.launch {
            try {
                val url = withContext(Dispatchers.IO) {
                    // Each progress callback goes through reportUploadProgress into state.
                    cosUploadRepository.upload(videoUri) { uploaded, total ->
                        reportUploadProgress(uploaded, total)
                    }
                }
                // Success forces progress to 1 even if the total was never known, then emits
                // VideoUploaded with the URL.
                setState { it.applyVideoUrl(url) }
                setEffect(PublishEffect.VideoUploaded(url))
            } catch (e: CancellationException) {
                // The same identity check as for the cover: only cancelling the current job clears
                // isUploading.
                if (uploadJob === coroutineContext[Job]) setState { it.clearVideoProgress() }
            } catch (e: Throwable) {
                val error = ErrorMapper.toApiResultError(e)
                setState { it.applyVideoError(error) }
                setEffect(PublishEffect.ShowMessage(error.message))
            }
        }
    }

    private fun reportUploadProgress(uploaded: Long, total: Long) {
        // An unknown total size reports no progress.
        val progress = if (total <= 0L) 0f else uploaded.toFloat() / total.toFloat()
        setState { state -> applyUploadProgress(progress, uploaded, total, state) }
    }

    /**
     * The checks run in order: an upload in progress, then a missing video URL, then a publish
     * already running. isPublishing is set before the coroutine starts, so a second tap returns
     * early.
     */
    private fun publish() {
        if (uiState.value.isUploading) {
            setEffect(PublishEffect.ShowMessage("视频上传中，请稍后"))
            return
        }
        val videoUrl = uiState.value.uploadedUrl?.takeIf { it.isNotBlank() }
        if (videoUrl == null) {
            setEffect(PublishEffect.ShowMessage("请先完成视频上传"))
            return
        }
        val content = uiState.value.publishContent
        if (uiState.value.isPublishing) return
        setState { it.copy(isPublishing = true) }
        // Leftover topic text is cleaned like a custom topic and committed before the request is
        // built; if it duplicates an existing name, nothing changes, including the input text.
        val pendingTopic = uiState.value.pendingTopicInput.trim().removePrefix("#").trim().take(15)
        if (pendingTopic.isNotBlank() && uiState.value.selectedTopics.none { it.name == pendingTopic }) {
            setState {
                it.copy(
                    selectedTopics = it.selectedTopics + SelectedTopic(name = pendingTopic),
                    pendingTopicInput = ""
                )
            }
        }
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val ui = uiState.value
                    // The request reads state after the pending topic was added. Topics with an id
                    // go to topicNameIds and the rest are comma-joined, so (5,"food"),(null,"city
                    // walk"),(null,"pets") gives [5] and "city walk,pets". A missing or
                    // non-numeric room id becomes 0, a missing cover becomes "", and the text goes
                    // into noteTitle while publishContent is sent empty.
                    val requestPayload = AddForumNoteInfoRequest(
                        address = ui.locationAddress,
                        city = ui.locationCity,
                        fileUrl = listOf(
                            ForumNoteFileUrl(
                                pictureUrl = ui.coverUploadedUrl.orEmpty(),
                                videoUrl = videoUrl,
                            ),
                        ),
                        houseId = ui.selectedRoom?.id?.toLongOrNull() ?: 0L,
                        houseName = ui.selectedRoom?.title.orEmpty(),
                        isMall = if (ui.linkToMallHome) 1 else 2,
                        lat = ui.latitude,
                        lng = ui.longitude,
                        noteTitle = content,
                        position = ui.locationName,
                        publishContent = "",
                        publishType = 2,
                        showPermission = if (ui.isSelfVisible) 1 else 2,
                        topicNameIds = ui.selectedTopics.filter { it.id != null }.mapNotNull { it.id },
                        topicName = ui.selectedTopics.filter { it.id == null }.joinToString(",") { it.name },
                        zone = ui.locationDistrict,
                        id = ui.editingNoteId?.toLong() ?: 0L,
                    )
                    // An existing note id means the note is being edited.
                    val result = if (ui.editingNoteId != null) {
                        apiService.updateForumNoteInfo(requestPayload)
                    } else {
                        apiService.addForumNoteInfo(requestPayload)
                    }
                    // This runs inside the try, so anything it throws reaches the error branch
                    // below.
                    result.requireSuccess()
                }
                // Only the flag is cleared; the form contents stay in state after Published is
                // emitted.
                setState { it.markPublished() }
                setEffect(PublishEffect.Published)
            } catch (e: CancellationException) {
                setState { it.markPublishCancelled() }
            } catch (e: Throwable) {
                val error = ErrorMapper.toApiResultError(e)
                setState { it.markPublishError() }
                setEffect(PublishEffect.ShowMessage(error.message))
            }
        }
    }
}

/**
 * Only the fraction is clamped, so 120 of 100 shows 1.0 while the raw byte counts are kept.
 */
private fun applyUploadProgress(progress: Float, uploaded: Long, total: Long, state: PublishVideoUiState) = state.copy(
    uploadProgress = progress.coerceIn(0f, 1f),
    uploadBytes = uploaded,
    uploadTotal = total,
)

/**
 * Clears only the cover selection and its flag; the video upload fields are left alone.
 */
private fun PublishVideoUiState.clearUploadState() = copy(
    coverUriString = null,
    isCoverUploading = false,
)

/**
 * urls[0] needs a non-empty list, which the caller checks first.
 */
private fun PublishVideoUiState.applyCoverUrl(urls: List<String>) = copy(
    coverUploadedUrl = urls[0],
    isCoverUploading = false,
)

/**
 * Produces the same state as markCoverError: the cover is dropped, so none is shown.
 */
private fun PublishVideoUiState.markCoverFailed() = copy(
    coverUriString = null,
    isCoverUploading = false,
)

/**
 * Keeps the selected cover string; coverUploadedUrl stays null from when the upload started.
 */
private fun PublishVideoUiState.markCoverCancelled() = copy(isCoverUploading = false)

private fun PublishVideoUiState.markCoverError() = copy(
    coverUriString = null,
    isCoverUploading = false,
)

/**
 * The progress numbers stay at their last reported values.
 */
private fun PublishVideoUiState.clearVideoProgress() = copy(isUploading = false)

private fun PublishVideoUiState.applyVideoUrl(url: String) = copy(
    isUploading = false,
    uploadProgress = 1f,
    uploadedUrl = url,
    error = null,
)

/**
 * This, markPublishCancelled and markPublishError all only clear isPublishing, so another publish
 * attempt is allowed.
 */
private fun PublishVideoUiState.markPublished() = copy(isPublishing = false)

private fun PublishVideoUiState.markPublishCancelled() = copy(isPublishing = false)

private fun PublishVideoUiState.markPublishError() = copy(isPublishing = false)

/**
 * uploadedUrl stays null from when the upload started, and the last progress values remain.
 */
private fun PublishVideoUiState.applyVideoError(error: ApiResult.Error) = copy(
    isUploading = false,
    error = error.message,
)
