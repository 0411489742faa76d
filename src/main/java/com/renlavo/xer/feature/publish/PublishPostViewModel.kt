/*
 * Drives the screen for publishing a new post or editing an existing one, turning UI actions into
 * state changes, image uploads and a final add-or-update request. Actions arrive through onEvent,
 * which either edits PublishPostUiState directly or calls a handler. Image handlers mark items
 * PENDING and call startBatchUpload, which flips them to UPLOADING, sends them in one coroutine
 * held in uploadJob, and writes back a remote URL or a FAILED status for each. onPublishClicked
 * builds the request from the uploaded URLs, cover index, topics, room and location, and it
 * refuses to run until canPublish holds. One-off messages and the success signal go out as
 * UploadState effects, and onLoadEditNote fills the state so the same flow updates an existing
 * note.
 */
package com.renlavo.xer.feature.publish

import kotlinx.coroutines.Dispatchers
import android.net.Uri
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.renlavo.xer.core.base.BaseViewModel
import com.renlavo.xer.core.network.ApiService
import com.renlavo.xer.core.network.ErrorMapper
import com.renlavo.xer.core.network.requireData
import com.renlavo.xer.core.network.requireSuccess
import com.renlavo.xer.data.model.AddForumNoteInfoRequest
import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.data.model.ForumNoteFileUrl
import com.renlavo.xer.data.model.SelectedRoom
import com.renlavo.xer.data.model.SelectedTopic
import com.renlavo.xer.feature.publish.UploadState.UploadFailure
import com.renlavo.xer.feature.publish.UploadState.UploadSuccess
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import unnamed.AttachmentRepository
import unnamed.ImageItem
import unnamed.PublishPostUiState
import unnamed.UploadStatus
import unnamed.UserStore

@HiltViewModel
class PublishPostViewModel @Inject constructor(
    private val attachmentRepository: AttachmentRepository,
    internal val apiService: ApiService,
    private val userStore: UserStore,
) : BaseViewModel<PublishPostUiState, PublishAction, UploadState>(
    PublishPostUiState()
) {
    /**
     * Holds the one upload batch in flight. Every new batch cancels the previous one, and
     * onCleared cancels it when the ViewModel is torn down.
     */
    private var uploadJob: Job? = null
    /**
     * Set on the first applyInitialTopic call, before the blank check, so every later call is
     * ignored even when the first name was blank.
     */
    private var initialTopicApplied = false

    init {
        // Recommended topics are fetched once per ViewModel instance, as soon as it is created.
        loadRecommendedTopics()
    }

    /**
     * 推荐话题：取 topicName 去除首尾空白后作为话题名，加载失败时静默忽略
     */
    private fun loadRecommendedTopics() {
        // The request runs on IO. Any failure turns into null and ends the coroutine, so
        // recommendedTopics keeps its previous value and no error is shown.
        viewModelScope.launch {
            val response = runCatching {
                withContext(Dispatchers.IO) {
                    apiService.queryNoteTopicsList().requireData()
                }
            }.getOrNull() ?: return@launch

            runCatching {
                // Entries with a null topicName are dropped, and the other names are trimmed but
                // keep their server id.
                val topics = response.list.mapNotNull { info ->
                    info.topicName?.let { SelectedTopic(id = info.topicId, name = it.trim()) }
                }
                setState { it.copy(recommendedTopics = topics) }
            }
        }
    }

    fun applyInitialTopic(topicId: Int?, topicName: String) {
        if (initialTopicApplied) return
        initialTopicApplied = true
        // For example " #Travel " becomes "Travel". The topic is appended without a duplicate
        // check against topics that are already selected.
        val normalizedName = topicName.trim().removePrefix("#").trim()
        if (normalizedName.isBlank()) return

        setState { current ->
            current.copy(selectedTopics = current.selectedTopics + SelectedTopic(id = topicId, name = normalizedName))
        }
    }

    /**
     * Simple field edits are applied inline through setState. Anything that touches images, topics
     * or publishing is routed to a handler.
     */
    override fun onEvent(event: PublishAction) {
        when (event) {
            is PublishAction.AddImages -> onAddImages(event.uriStrings)
            is PublishAction.RemoveImage -> onRemoveImage(event.index)
            is PublishAction.ReorderImages -> onReorderImages(event.fromIndex, event.toIndex)
            is PublishAction.SetCoverIndex -> onSetCoverIndex(event.index)
            is PublishAction.RetryUpload -> onRetryUpload(event.index)
            is PublishAction.UpdateTitle -> setState { it.copy(title = event.title) }
            is PublishAction.UpdateContent -> setState { it.copy(content = event.content) }
            is PublishAction.ToggleTopic -> onToggleTopic(event.topic)
            is PublishAction.AddCustomTopic -> onAddCustomTopic(event.topic)
            is PublishAction.SetTopics -> setState { it.copy(selectedTopics = event.topics) }
            PublishAction.ToggleSelfVisible -> setState { it.copy(isSelfVisible = !it.isSelfVisible) }
            is PublishAction.UpdateLocation -> {
                setState {
                    it.copy(
                        locationName = event.name,
                        locationAddress = event.address,
                        locationCity = event.city,
                        locationDistrict = event.district,
                        latitude = event.lat,
                        longitude = event.lng
                    )
                }
            }
            is PublishAction.UpdateRoom -> {
                // Logs the raw room id and title so they can be compared with the houseId
                // conversion logged during publishing.
                Log.d("PublishPost", "UpdateRoom event: id='${event.room.id}', title='${event.room.title}'")
                setState { it.copy(selectedRoom = event.room) }
            }
            // Clearing the room makes publishing send houseId 0 and an empty houseName.
            PublishAction.ClearRoom -> setState { it.copy(selectedRoom = null) }
            PublishAction.ToggleLinkToMallHome -> setState { it.copy(linkToMallHome = !it.linkToMallHome) }
            PublishAction.RetryAllFailed -> onRetryAllFailed()
            PublishAction.PublishClicked -> onPublishClicked()
            is PublishAction.LoadEditNote -> onLoadEditNote(event.note)
            is PublishAction.PendingTopicInputChanged -> {
                // The unconfirmed topic text is kept in state so onPublishClicked can turn it into
                // a topic.
                setState { it.copy(pendingTopicInput = event.text) }
            }
        }
    }

    private fun onAddImages(uriStrings: List<String>) {
        val currentUris = uiState.value.images.map { it.uri }.toSet()
        // Example: with 7 images, choosing 4 new uris keeps only the first 2 that are not already
        // present. With 9 images, a limit message is emitted and nothing is added.
        val remainingSlots = (MAX_IMAGES - uiState.value.images.size).coerceAtLeast(0)
        if (remainingSlots == 0) {
            setEffect(UploadFailure("最多只能选择${MAX_IMAGES}张图片"))
            return
        }

        // Duplicates are checked by uri against the current list only. The uri also serves as the
        // item id.
        val newImages = uriStrings
            .filter { it !in currentUris }
            .take(remainingSlots)
            .map { uriString ->
                ImageItem(
                    id = uriString,
                    uri = uriString,
                    status = UploadStatus.PENDING
                )
            }

        if (newImages.isEmpty()) return

        setState { current ->
            current.copy(images = current.images + newImages)
        }
        // Restarts the batch, which picks up these new PENDING items.
        startBatchUpload()
    }

    /**
     * 按新的 uri 列表同步图片：保留已有条目，移除的取消上传，新增的开始上传
     */
    private fun onImagesChangedCompat(uriStrings: List<String>) {
        // Blank entries are dropped. The comparison depends on order, so a pure reorder rebuilds
        // the list but starts no upload.
        val nextUris = uriStrings.map { it.trim() }.filter { it.isNotBlank() }
        val currentUris = uiState.value.images.map { it.uri }
        if (nextUris == currentUris) return

        val currentUriSet = currentUris.toSet()
        val nextUriSet = nextUris.toSet()
        val addedUris = nextUris.filter { it !in currentUriSet }
        val removedUris = currentUris.filter { it !in nextUriSet }
        if (removedUris.isNotEmpty()) {
            // Any removal cancels the whole running batch, not only the removed uri's upload.
            uploadJob?.cancel()
        }

        // Existing items are reused so their status, progress and remoteUrl survive. Only unknown
        // uris start as PENDING.
        val nextImages = nextUris.map { uriString ->
            uiState.value.images.firstOrNull { it.uri == uriString }
                ?: ImageItem(
                    id = uriString,
                    uri = uriString,
                    status = UploadStatus.PENDING
                )
        }
        // Clamps the cover into the new range. An empty list gives 0.
        val nextCoverIndex = uiState.value.coverIndex.coerceIn(0, (nextImages.size - 1).coerceAtLeast(0))

        setState { it.copy(images = nextImages, coverIndex = nextCoverIndex) }
        if (addedUris.isNotEmpty()) {
            startBatchUpload()
        }
    }

    private fun onRemoveImage(index: Int) {
        val current = uiState.value.images
        // An out-of-range index is ignored without any message.
        if (index !in current.indices) return

        // Cancelling stops the whole batch, not only this image. The rest of it is restarted below.
        val removedWhileUploading = current[index].status == UploadStatus.UPLOADING
        if (removedWhileUploading) {
            uploadJob?.cancel()
        }

        // Other items caught in the cancelled batch go back to PENDING with zero progress, so the
        // restarted batch uploads them again.
        val nextImages = current.toMutableList().apply { removeAt(index) }
            .map { if (removedWhileUploading && it.status == UploadStatus.UPLOADING) it.copy(status = UploadStatus.PENDING, progress = 0f) else it }
        // Examples with 5 images: cover 3, remove 1 gives cover 2. Cover 3, remove 3 keeps 3, now
        // the next image. Cover 4, remove 4 gives lastIndex 3.
        val nextCoverIndex = when {
            nextImages.isEmpty() -> 0
            uiState.value.coverIndex >= nextImages.size -> nextImages.lastIndex
            uiState.value.coverIndex > index -> uiState.value.coverIndex - 1
            else -> uiState.value.coverIndex
        }

        setState {
            it.copy(
                images = nextImages,
                coverIndex = nextCoverIndex,
                isUploading = nextImages.any { image -> image.status == UploadStatus.UPLOADING }
            )
        }
        if (removedWhileUploading) {
            startBatchUpload()
        }
    }

    private fun onReorderImages(fromIndex: Int, toIndex: Int) {
        val current = uiState.value.images
        // Out-of-range indexes and a move onto the same slot change nothing.
        if (fromIndex !in current.indices || toIndex !in current.indices || fromIndex == toIndex) return

        val nextImages = current.toMutableList().apply {
            // The item is removed first and then inserted into the shortened list, so [A,B,C,D]
            // moved from 0 to 2 gives [B,C,A,D].
            add(toIndex, removeAt(fromIndex))
        }
        // The cover follows its image. With [A,B,C,D] and cover 2 (C), moving 0 to 3 gives
        // [B,C,D,A] and cover 1. Moving 3 to 1 gives [A,D,B,C] and cover 3.
        val nextCover = when {
            uiState.value.coverIndex == fromIndex -> toIndex
            fromIndex < uiState.value.coverIndex && toIndex >= uiState.value.coverIndex ->
                uiState.value.coverIndex - 1
            fromIndex > uiState.value.coverIndex && toIndex <= uiState.value.coverIndex ->
                uiState.value.coverIndex + 1
            else -> uiState.value.coverIndex
        }

        setState { it.copy(images = nextImages, coverIndex = nextCover) }
    }

    private fun onSetCoverIndex(index: Int) {
        // An invalid cover index is ignored, so coverIndex stays within images whenever the list
        // is not empty.
        if (index !in uiState.value.images.indices) return
        setState { it.copy(coverIndex = index) }
    }

    private fun onRetryUpload(index: Int) {
        val images = uiState.value.images
        if (index !in images.indices) return
        val failedItem = images[index]
        // Only FAILED items can be retried. Calls for other statuses do nothing.
        if (failedItem.status != UploadStatus.FAILED) return

        setState { current ->
            current.copy(
                images = current.images.map {
                    // Matched by id, which comes from the uri, so only the chosen item is reset.
                    if (it.id == failedItem.id) {
                        it.copy(status = UploadStatus.PENDING, error = null, progress = 0f)
                    } else {
                        it
                    }
                }
            )
        }
        startBatchUpload()
    }

    private fun onRetryAllFailed() {
        setState { current ->
            current.copy(
                images = current.images.map { image ->
                    if (image.status == UploadStatus.FAILED) {
                        // Every FAILED item is reset to PENDING with its error cleared, and the
                        // rest keep their state before the batch restarts.
                        image.copy(status = UploadStatus.PENDING, error = null, progress = 0f)
                    } else {
                        image
                    }
                }
            )
        }
        startBatchUpload()
    }

    private fun onAddCustomTopic(topic: String) {
        // Removes one leading "#" after trimming and caps the name at 15 characters. For example "
        // #coffee " becomes "coffee".
        val normalizedTopic = topic.trim().removePrefix("#").trim().take(15)
        if (normalizedTopic.isBlank()) return
        setState { current ->
            if (current.selectedTopics.any { it.name == normalizedTopic }) return@setState current
            current.copy(
                selectedTopics = current.selectedTopics + SelectedTopic(id = null, name = normalizedTopic)
            )
        }
    }

    private fun onToggleTopic(topic: SelectedTopic) {
        // Normalised like custom topics but without the 15-character cap.
        val name = topic.name.trim().removePrefix("#").trim()
        if (name.isBlank()) return

        setState { current ->
            val existing = current.selectedTopics.find { it.name == name }
            if (existing != null) {
                current.copy(selectedTopics = current.selectedTopics - existing)
            } else {
                current.copy(
                    selectedTopics = current.selectedTopics + SelectedTopic(id = topic.id, name = name)
                )
            }
        }
    }

    private fun onPublishClicked() {
        val current = uiState.value

        // Checks run in order: title first, then canPublish. Only the first problem found is
        // reported.
        if (current.title.isBlank()) {
            setEffect(UploadFailure("请输入标题"))
            return
        }
        if (!current.canPublish) {
            val failedCount = current.failedCount
            // A failed image outranks having no images, and both outrank uploads that are still
            // running.
            val errorMsg = when {
                failedCount > 0 -> "有${failedCount}张图片上传失败，请重试"
                current.imageCount == 0 -> "请选择图片"
                else -> "图片上传未完成"
            }
            setEffect(UploadFailure(errorMsg))
            return
        }

        // Publishing runs in viewModelScope, so leaving the screen cancels it. isPublishing stays
        // true until success, failure or cancellation.
        viewModelScope.launch {
            setState { it.copy(isPublishing = true, error = null) }

            // 输入框中尚未确认的话题文字也作为话题发布
            val pendingInput = uiState.value.pendingTopicInput.trim().removePrefix("#").trim().take(15)
            // 如果有待录入话题，自动追加到已选列表并清空输入框
            if (pendingInput.isNotBlank() && uiState.value.selectedTopics.none { it.name == pendingInput }) {
                setState {
                    it.copy(
                        selectedTopics = it.selectedTopics + SelectedTopic(id = null, name = pendingInput),
                        pendingTopicInput = "",
                    )
                }
            }
            // latest includes the topic just appended. Every other field of the request comes from
            // current, the state captured when publish was tapped.
            val latest = uiState.value

            try {
                val imagesForPublish = current.images
                // Clamps a stale cover index into the image range before ordering.
                val safeCoverIndex = current.coverIndex.coerceIn(0, imagesForPublish.lastIndex)
                val orderedImages = buildList {
                    if (safeCoverIndex in imagesForPublish.indices) {
                        add(imagesForPublish[safeCoverIndex])
                    }
                    imagesForPublish.forEachIndexed { index, image ->
                        if (index != safeCoverIndex) add(image)
                    }
                }
                // The cover image always goes first with sort 0, and the rest keep their
                // relative order. For example, images [A, B, C] with cover 2 become C=0, A=1, B=2.
                val files = orderedImages.mapIndexed { index, item ->
                    ForumNoteFileUrl(
                        pictureUrl = item.remoteUrl,
                        sort = index
                    )
                }

                // 追踪 selectedRoom 到 AddForumNoteInfoRequest 全链路
                Log.d("PublishPost", "selectedRoom=${current.selectedRoom}")
                // Resolves the room id, its numeric form and its title only for logging. The
                // request below derives them again.
                val roomId = current.selectedRoom?.id
                val roomIdLong = current.selectedRoom?.id?.toLongOrNull()
                val roomTitle = current.selectedRoom?.title
                Log.d("PublishPost", "id raw='$roomId', toLongOrNull=$roomIdLong, title='$roomTitle'")

                // 传给接口的话题：预定话题 ID + 手动话题名称
                val topicIds = latest.selectedTopics.mapNotNull { it.id }
                val topicNames = latest.selectedTopics.filter { it.id == null }.map { it.name }

                // Flags map to 1 for on and 2 for off. A missing or non-numeric room gives houseId
                // 0, and a new note is sent with id 0.
                val request = AddForumNoteInfoRequest(
                    address = current.locationAddress,
                    city = current.locationCity,
                    fileUrl = files,
                    houseId = current.selectedRoom?.id?.toLongOrNull() ?: 0L,
                    houseName = current.selectedRoom?.title ?: "",
                    id = current.editingNoteId?.toLong() ?: 0L,
                    isMall = if (current.linkToMallHome) 1 else 2,
                    lat = current.latitude,
                    lng = current.longitude,
                    noteTitle = current.title,
                    position = current.locationName,
                    publishContent = current.content,
                    publishType = 1,
                    showPermission = if (current.isSelfVisible) 1 else 2,
                    topicName = topicNames.joinToString(","),
                    topicNameIds = topicIds,
                    zone = current.locationDistrict
                )
                Log.d("PublishPost", "request houseId=${request.houseId}, houseName='${request.houseName}'")

                // editingNoteId picks the update endpoint over the add endpoint. Any exception
                // from the call or from requireSuccess lands in the catch below.
                withContext(Dispatchers.IO) {
                    val response = if (current.editingNoteId != null) {
                        apiService.updateForumNoteInfo(request)
                    } else {
                        apiService.addForumNoteInfo(request)
                    }
                    response.requireSuccess()
                }

                // On success the state is updated first, then a message effect carries the add or
                // edit success text, and UploadSuccess is emitted last.
                setState { it.copy(isPublishing = false, isPublished = true) }
                setEffect(UploadFailure(if (current.editingNoteId != null) "修改成功" else "发布成功"))
                setEffect(UploadSuccess)
            } catch (throwable: Throwable) {
                // Cancellation only clears isPublishing. No error is stored and no message is
                // emitted.
                if (throwable is CancellationException) {
                    setState { it.copy(isPublishing = false) }
                    return@launch
                }
                // Every other failure is mapped through ErrorMapper, kept in state and shown with
                // a failure prefix.
                val apiError = ErrorMapper.toApiResultError(throwable)
                setState { it.copy(isPublishing = false, error = apiError.message) }
                setEffect(UploadFailure("发布失败：${apiError.message}"))
            }
        }
    }

    private fun startBatchUpload() {
        // Cancels the previous batch before anything else, so at most one upload coroutine runs.
        uploadJob?.cancel()

        val pendingImages = uiState.value.images.filter { it.status == UploadStatus.PENDING }
        // With nothing PENDING there is nothing to start and the state is left as it is.
        if (pendingImages.isEmpty()) return

        // All PENDING items switch to UPLOADING together, and overall progress is reset to 0.
        setState { current ->
            current.copy(
                images = current.images.map {
                    if (it.status == UploadStatus.PENDING) it.copy(status = UploadStatus.UPLOADING, progress = 0f) else it
                },
                isUploading = true,
                uploadProgress = 0f,
                error = null
            )
        }

        // Stored in uploadJob so later image edits, retries and onCleared can cancel it.
        uploadJob = viewModelScope.launch {
            runCatching {
                // Uses the cached user first and otherwise waits for the first emission of the
                // user flow. A null id or one of 0 or less counts as not logged in.
                val userId = userStore.currentUser()?.userId
                    ?: userStore.userInfoFlow().first()?.userId
                if (userId == null || userId <= 0) {
                    // Without a user, every UPLOADING item is marked FAILED with a login message,
                    // and the upload flags are reset.
                    setState { current ->
                        current.copy(
                            images = current.images.map {
                                if (it.status == UploadStatus.UPLOADING) it.copy(status = UploadStatus.FAILED, error = "请先登录")
                                else it
                            },
                            isUploading = false,
                            uploadProgress = 0f
                        )
                    }
                    setEffect(UploadFailure("请先登录"))
                    return@launch
                }

                // The appId passed to the repository is a fixed prefix followed by the user id.
                val ahrId = "SQ$userId"
                // Reads the state again, so any item still UPLOADING at this point is sent,
                // including items left UPLOADING by a cancelled batch.
                val uploadItems = uiState.value.images
                    .filter { it.status == UploadStatus.UPLOADING }
                val uploadUris = uploadItems
                    .map { Uri.parse(it.uri) }

                // One repository call uploads every selected uri on IO, and its result is used as
                // a list of URLs in the order they were sent.
                val urls = withContext(Dispatchers.IO) {
                    attachmentRepository.uploadImages(
                        appId = ahrId,
                        uriStrings = uploadUris,
                        filePath = "img",
                        fileId = 0,
                        onProgress = { current, total ->
                            val overallProgress = if (total <= 0) 0f else current.toFloat() / total
                            setState { state ->
                                state.copy(
                                    images = state.images.map {
                                        // Every UPLOADING item gets the same overall fraction. For
                                        // example, a callback of 2 of 4 gives 0.5 each, and a
                                        // total of 0 or less gives 0.
                                        if (it.status == UploadStatus.UPLOADING) {
                                            it.copy(progress = overallProgress.coerceIn(0f, 1f))
                                        } else {
                                            it
                                        }
                                    },
                                    uploadProgress = overallProgress.coerceIn(0f, 1f)
                                )
                            }
                        }
                    )
                }

                // If fewer URLs come back than uris were sent, the URLs cannot be matched, so
                // every item in the batch is marked FAILED.
                if (urls.size < uploadUris.size) {
                    setState { current ->
                        current.copy(
                            images = current.images.map {
                                if (it.status == UploadStatus.UPLOADING) it.copy(status = UploadStatus.FAILED, error = "上传返回数量不足")
                                else it
                            },
                            isUploading = false,
                            uploadProgress = 0f
                        )
                    }
                    setEffect(UploadFailure("上传失败：返回数量不足"))
                    return@launch
                }

                // URLs are matched to images by send order: the nth returned URL goes to the
                // nth item used to build uploadUris, found by id.
                setState { current ->
                    val urlById = uploadItems.map { it.id }.zip(urls).toMap()
                    current.copy(
                        images = current.images.map { item ->
                            val newUrl = urlById[item.id]
                            // Only items still UPLOADING that have a matched URL become UPLOADED.
                            // Extra URLs beyond the number of items are dropped by zip.
                            if (item.status == UploadStatus.UPLOADING && newUrl != null) {
                                item.copy(status = UploadStatus.UPLOADED, remoteUrl = newUrl, progress = 1f)
                            } else {
                                item
                            }
                        },
                        isUploading = false,
                        uploadProgress = 1f
                    )
                }
            }.onFailure { throwable ->
                if (throwable is CancellationException) {
                    // A cancelled batch only clears isUploading. Item statuses are left for the
                    // code that cancelled it to reset.
                    setState { it.copy(isUploading = false) }
                    return@onFailure
                }

                // Any other failure marks every UPLOADING item FAILED with the mapped message, so
                // onRetryAllFailed can pick them up.
                val apiError = ErrorMapper.toApiResultError(throwable)
                setState { current ->
                    current.copy(
                        images = current.images.map {
                            if (it.status == UploadStatus.UPLOADING) it.copy(status = UploadStatus.FAILED, error = apiError.message)
                            else it
                        },
                        isUploading = false,
                        uploadProgress = 0f,
                        error = apiError.message
                    )
                }
                setEffect(UploadFailure("上传失败：${apiError.message}"))
            }
        }
    }

    /**
     * 加载待编辑笔记的内容到页面
     */
    private fun onLoadEditNote(note: FollowUserNote) {
        // Each media entry uses its picture URL, falling back to its video URL, and null entries
        // are skipped. The single pictureUrl is used only when the list yields nothing.
        val imageItems = (note.noteMediumList?.mapNotNull { it?.pictureUrl ?: it?.videoUrl }
            ?: emptyList<String>())
            .ifEmpty {
                // 兜底：pictureUrl 单张图片
                val single = note.pictureUrl
                if (!single.isNullOrEmpty()) listOf(single) else emptyList()
            }
            .map { url ->
                ImageItem(
                    id = url,
                    uri = url,
                    status = UploadStatus.UPLOADED,
                    remoteUrl = url,
                    progress = 1f
                )
            }

        // Ids and names are paired by position, so the shorter list sets the count. Ids without
        // names give no topics.
        val selectedTopics = note.topicIds?.let { ids ->
            val names = note.topicNames ?: emptyList()
            ids.zip(names) { id, name -> SelectedTopic(id = id, name = name) }
        } ?: emptyList()

        // A room is restored only when houseId is non-blank, and a missing title becomes empty.
        val selectedRoom = if (!note.houseId.isNullOrBlank()) {
            SelectedRoom(id = note.houseId, title = note.houseName ?: "")
        } else null

        // Images arrive as UPLOADED with remoteUrl already set, so publishing can send them
        // without a new upload. Setting editingNoteId sends the next publish to the update
        // endpoint.
        setState {
            it.copy(
                images = imageItems,
                coverIndex = 0,
                title = note.noteTitle ?: "",
                content = note.publishContent ?: "",
                selectedTopics = selectedTopics,
                isSelfVisible = (note.showPermission == 1),
                locationName = note.position ?: "",
                locationAddress = note.address ?: "",
                locationCity = note.city ?: "",
                locationDistrict = note.zone ?: "",
                latitude = note.lat ?: "",
                longitude = note.lng ?: "",
                selectedRoom = selectedRoom,
                linkToMallHome = (note.isMall == 1),
                editingNoteId = note.noteId
            )
        }
    }

    /**
     * Cancels any upload still running once the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        uploadJob?.cancel()
    }

    companion object {
        /**
         * Upper limit on selected images, checked in onAddImages.
         */
        private const val MAX_IMAGES = 9
    }
}
