/*
 * Holds a draft first-level comment on a note (text plus image URIs) in one StateFlow of
 * PublishUiState and submits it. The edit methods each replace the state through update.
 * publishComment snapshots the state, rejects an empty draft, uploads any images, maps the
 * returned URLs to media entries and calls addLevelOneComment. Progress runs from 0 to 0.8 during
 * upload, stays at 0.8 during the request and ends at 1 on success; any exception resets it to 0
 * and reports the message as a toast. noteId is read from the saved-state key "noteId" and falls
 * back to 0.
 */
package com.renlavo.xer.feature.starzone

import android.net.Uri
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlavo.xer.core.network.ApiService
import com.renlavo.xer.core.network.requireData
import com.renlavo.xer.data.model.AddLevelOneCommentRequest
import com.renlavo.xer.data.model.CommentMediumDto
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import unnamed.AttachmentRepository
import unnamed.PublishUiState

/**
 * 发布评论 ViewModel —— 支持添加文字和图片评论。
 */
@HiltViewModel
class PublishCommentViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val apiService: ApiService,
    private val attachmentRepository: AttachmentRepository
) : ViewModel() {

    companion object {
        private const val TAG = "PublishCommentVM"
        /**
         * Upper bound on the image list, enforced only in addImages by truncation.
         */
        private const val MAX_IMAGES = 9
    }

    // ---------- 状态 ----------
    private val _uiState = MutableStateFlow(PublishUiState())
    val uiState: StateFlow<PublishUiState> = _uiState.asStateFlow()

    // 笔记 ID
    private val noteId: Int = savedStateHandle.get<Int>("noteId") ?: 0

    /**
     * 更新评论内容
     */
    fun updateContent(content: String) {
        _uiState.update { it.copy(content = content) }
    }

    /**
     * 添加图片，最多保留 MAX_IMAGES 张
     */
    fun addImages(uris: List<Uri>) {
        // Appending before take keeps the images already chosen, so with 7 selected and 4 added
        // only the first 2 new ones stay; duplicates are not filtered out.
        _uiState.update { state ->
            state.copy(images = (state.images + uris).take(MAX_IMAGES))
        }
    }

    /**
     * 移除图片
     */
    fun removeImage(uri: Uri) {
        // List minus drops only the first entry equal to uri, so a URI added twice needs two
        // removals.
        _uiState.update { state ->
            state.copy(images = state.images - uri)
        }
    }

    /**
     * 清除 Toast 消息
     */
    fun clearToastMessage() {
        // StateFlow skips a value equal to the current one, so the toast must be cleared before an
        // identical message can show again.
        _uiState.update { it.copy(toastMessage = null) }
    }

    /**
     * 发布评论
     * 1. 上传图片 → 2. 调用一级评论接口
     */
    fun publishComment() {
        // Read once before launching, so edits made while the upload runs do not reach the
        // request.
        val state = _uiState.value

        // 校验：内容和图片不能同时为空
        if (state.content.isBlank() && state.images.isEmpty()) {
            // Validation runs synchronously and returns before isSubmitting is ever set.
            _uiState.update { it.copy(toastMessage = "请输入评价内容或添加图片") }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, progress = 0f) }

            try {
                // ===== 1. 上传图片 =====
                val imageUrls = if (state.images.isNotEmpty()) {
                    Log.d(TAG, "开始上传 ${state.images.size} 张图片")
                    attachmentRepository.uploadImages(
                        appId = "comment_$noteId",
                        uriStrings = state.images,
                        filePath = "comment",
                        onProgress = { uploaded, total ->
                            // 图片上传阶段占整个进度的 80%
                            if (total > 0) {
                                // Uploads fill the first 80% of the bar: 3 of 5 done gives 0.6 ×
                                // 0.8 = 0.48. The total > 0 check avoids dividing by zero.
                                val progress = (uploaded.toFloat() / total) * 0.8f
                                _uiState.update { it.copy(progress = progress) }
                            }
                        }
                    )
                } else {
                    emptyList()
                }

                Log.d(TAG, "图片上传完成，URLs: $imageUrls")

                // ===== 2. 调用评论接口 =====
                _uiState.update { it.copy(progress = 0.8f) }

                // No images sends a null media list, not an empty one. sort starts at 1 and
                // follows upload order.
                val mediaList = if (imageUrls.isNotEmpty()) {
                    imageUrls.mapIndexed { index, url ->
                        CommentMediumDto(
                            pictureUrl = url,
                            sort = index + 1
                        )
                    }
                } else {
                    null
                }

                // Blank text is sent as a null commentContent rather than as whitespace.
                val request = AddLevelOneCommentRequest(
                    noteId = noteId,
                    commentContent = state.content.takeIf { it.isNotBlank() },
                    commentMediumDto = mediaList
                )

                Log.d(TAG, "发布评论请求: $request")

                val response = apiService.addLevelOneComment(request)
                // Any exception thrown here or during the upload skips the success update and goes
                // to the catch below.
                response.requireData()

                Log.d(TAG, "评论发布成功")
                _uiState.update {
                    it.copy(
                        isSubmitting = false,
                        progress = 1f,
                        toastMessage = "发布成功",
                        isSuccess = true
                    )
                }

            } catch (e: Exception) {
                Log.e(TAG, "发布评论失败", e)
                // isSuccess is not touched here, so it keeps whatever value the state already
                // held.
                _uiState.update {
                    it.copy(
                        isSubmitting = false,
                        progress = 0f,
                        toastMessage = "发布失败: ${e.message}"
                    )
                }
            }
        }
    }
}
