/*
 * Drives a screen for publishing a topic: UI events update a shared state, a cover image is
 * uploaded first, and publishing sends the form to the API. Both upload and publish run in
 * viewModelScope, do their network work on the IO dispatcher, and toggle the same isLoading flag.
 * Publishing needs the coverUrl that a successful upload stores, so the upload must finish before
 * publish can pass validation. Results reach the UI as one-shot effects.
 */
package com.renlavo.xer.feature.publish.topic

import kotlinx.coroutines.Dispatchers
import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.renlavo.xer.core.base.BaseViewModel
import com.renlavo.xer.core.network.ApiService
import com.renlavo.xer.core.network.ErrorMapper
import com.renlavo.xer.core.network.requireSuccess
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AttachmentRepository
import unnamed.PublishTopicState
import unnamed.UserStore

@HiltViewModel
class PublishTopicViewModel @Inject constructor(
    private val attachmentRepository: AttachmentRepository,
    private val apiService: ApiService,
    private val userStore: UserStore
) : BaseViewModel<PublishTopicState, PublishTopicEvent, PublishTopicEffect>(PublishTopicState()) {

    /**
     * Text-field events only copy the new value into state; only UploadCover and Publish start any
     * work.
     */
    override fun onEvent(event: PublishTopicEvent) {
        when (event) {
            is PublishTopicEvent.UploadCover -> uploadCoverImage(event.uri)
            is PublishTopicEvent.NameChanged -> setState { copy(name = event.value) }
            is PublishTopicEvent.IntroChanged -> setState { copy(intro = event.value) }
            is PublishTopicEvent.TagsChanged -> setState { copy(tags = event.value) }
            PublishTopicEvent.Publish -> publishTopic()
        }
    }

    /**
     * The checks run in a fixed order (cover, name, intro), and only the first failure is
     * reported. No request is made until all three pass.
     */
    private fun publishTopic() {
        // The state is read once here, so edits made while the request is running do not change
        // what is sent.
        val state = uiState.value
        if (state.coverUrl == null) {
            setEffect(PublishTopicEffect.Message("请上传封面图"))
            return
        }
        if (state.name.isBlank()) {
            setEffect(PublishTopicEffect.Message("请输入话题名称"))
            return
        }
        if (state.intro.isBlank()) {
            setEffect(PublishTopicEffect.Message("请输入话题简介"))
            return
        }
        viewModelScope.launch {
            setState { copy(isLoading = true, errorMessage = null) }
            try {
                // If neither the cache nor the flow's first value has a user, userId stays null
                // and is passed on as null, unlike the 0L fallback used by the upload.
                val userId = userStore.cachedUser()?.userId ?: userStore.userFlow().first()?.userId
                withContext(Dispatchers.IO) {
                    apiService.publishTopic(
                        topicCityCover = state.coverUrl,
                        topicDescribe = state.intro,
                        topicName = state.name,
                        topicTitle = state.tags.ifBlank { null },
                        userId = userId
                    ).requireSuccess()
                }
                // On success two effects follow in order: the message, then Published.
                setState { copy(isLoading = false) }
                setEffect(PublishTopicEffect.Message("发布成功"))
                setEffect(PublishTopicEffect.Published)
            } catch (e: Exception) {
                // The mapped message is both stored in errorMessage and shown in the failure
                // effect.
                val err = ErrorMapper.toApiResultError(e)
                setState { copy(isLoading = false, errorMessage = err.message) }
                setEffect(PublishTopicEffect.Message("发布失败: ${err.message}"))
            }
        }
    }

    private fun uploadCoverImage(uriString: String) {
        viewModelScope.launch {
            // localUri is set before uploading and is kept even if the upload fails, while
            // coverUrl stays unchanged.
            setState { copy(isLoading = true, errorMessage = null, localUri = uriString) }
            try {
                // For example, userId 42 gives the id "TOPIC42", and having no user gives
                // "TOPIC0".
                val userId = userStore.cachedUser()?.userId ?: userStore.userFlow().first()?.userId ?: 0L
                val ahrId = "TOPIC${userId}"
                val urls = withContext(Dispatchers.IO) {
                    val uris = listOf(Uri.parse(uriString))
                    attachmentRepository.uploadFiles(ahrId, uris, remark = "img", needCompress = 1)
                }
                // Only the first returned URL becomes the cover. An empty result is treated as a
                // failure.
                if (urls.isNotEmpty()) {
                    setState { copy(isLoading = false, coverUrl = urls.first()) }
                } else {
                    setState { copy(isLoading = false, errorMessage = "图片上传失败") }
                    setEffect(PublishTopicEffect.Message("图片上传失败"))
                }
            } catch (e: Exception) {
                // Here the raw exception message is used, not the ErrorMapper result that
                // publishTopic uses.
                setState { copy(isLoading = false, errorMessage = e.message) }
                setEffect(PublishTopicEffect.Message("图片上传失败: ${e.message}"))
            }
        }
    }
}
