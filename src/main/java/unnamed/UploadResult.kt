package unnamed

/**
 * Result of uploading one file through AttachmentRepository.uploadFile.
 */
sealed class UploadResult {
    data class Success(val filePath: String) : UploadResult()
    data class Error(val message: String) : UploadResult()
}
