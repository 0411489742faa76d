package unnamed

/**
 * Upload state of one picked image.
 */
enum class UploadStatus {
    PENDING,
    UPLOADING,
    UPLOADED,
    FAILED,
}
