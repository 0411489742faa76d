package unnamed

import android.net.Uri

/**
 * Writing a comment: the text, up to nine picked images, the send progress (upload is the first
 * 80 %), a one-shot toast and whether the comment was published.
 */
data class PublishUiState(
    val content: String = "",
    val images: List<Uri> = emptyList(),
    val isSubmitting: Boolean = false,
    val progress: Float = 0f,
    val toastMessage: String? = null,
    val isSuccess: Boolean = false,
)
