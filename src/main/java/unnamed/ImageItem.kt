package unnamed

/**
 * One picked image of a post. id is the URI string; remoteUrl is set once it is uploaded.
 */
data class ImageItem(
    val id: String,
    val uri: String,
    val status: UploadStatus,
    val remoteUrl: String? = null,
    val progress: Float = 0f,
    val error: String? = null,
)
