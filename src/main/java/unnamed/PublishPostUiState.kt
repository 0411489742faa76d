/*
 * Holds the immutable state of the post-publishing screen: images with their upload status, title
 * and content, chosen and recommended topics, visibility, location fields, the attached room, and
 * upload/publish progress. The derived properties scan the images by status on each read, so they
 * always match the current list; canPublish is false when there are no images, when any image is
 * not UPLOADED, while uploading or publishing, or when the title is blank.
 */
package unnamed

import com.renlavo.xer.data.model.SelectedRoom
import com.renlavo.xer.data.model.SelectedTopic

/**
 * 发布帖子 UI 状态
 */
data class PublishPostUiState(
    // ── 图片 ──
    val images: List<ImageItem> = emptyList(),
    val coverIndex: Int = 0,           // 封面图索引，默认第一张
    // ── 文本 ──
    val title: String = "",            // 必填
    val content: String = "",          // 选填
    // ── 话题 ──
    val selectedTopics: List<SelectedTopic> = emptyList(),
    val recommendedTopics: List<SelectedTopic> = emptyList(),
    // ── 设置 ──
    val isSelfVisible: Boolean = false,
    // ── 位置 ──
    val locationName: String = "",
    val locationAddress: String = "",
    val locationCity: String = "",
    val locationDistrict: String = "",
    val latitude: String = "",
    val longitude: String = "",
    // ── 房源挂载 ──
    val selectedRoom: SelectedRoom? = null,
    val linkToMallHome: Boolean = false,
    // ── 发布状态 ──
    val isUploading: Boolean = false,
    val uploadProgress: Float = 0f,
    val isPublishing: Boolean = false,
    val isPublished: Boolean = false,
    val error: String? = null,
    // ── 编辑模式 ──
    val editingNoteId: Int? = null,
    val pendingTopicInput: String = "",
) : UiState {
    /** 可发布条件：至少一张图 && 所有图都上传完成 && 不在上传或发布中 && 标题不为空 */
    val canPublish: Boolean
        get() = images.isNotEmpty() &&
                images.count { it.status == UploadStatus.UPLOADED } == images.size &&
                !isUploading && !isPublishing &&
                title.isNotBlank()

    val imageCount: Int get() = images.size

    /**
     * With three images of which two are UPLOADED this gives 2, and canPublish stays false until
     * it reaches imageCount.
     */
    val uploadedCount: Int get() = images.count { it.status == UploadStatus.UPLOADED }

    /**
     * Images in any status other than UPLOADED or FAILED count in neither total, so uploadedCount
     * plus failedCount can be less than imageCount.
     */
    val failedCount: Int get() = images.count { it.status == UploadStatus.FAILED }
}
