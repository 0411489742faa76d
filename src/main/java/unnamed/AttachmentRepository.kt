package unnamed

import android.content.Context
import android.net.Uri
import com.google.gson.JsonElement
import com.renlavo.xer.core.network.ApiService
import com.renlavo.xer.core.network.requireData
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Uploads local files (content:// or file:// URIs) to the file centre (app/attachment/uploadFiles)
 * and returns the stored files' URLs, one per file, in the order sent.
 */
@Singleton
class AttachmentRepository @Inject constructor(
    private val apiService: ApiService,
    @ApplicationContext private val context: Context,
) {

    /**
     * Uploads [fileUris] in one request under [targetId]; [remark] is the file type ("img", ...).
     */
    suspend fun uploadFiles(
        targetId: String,
        fileUris: List<Uri>,
        remark: String = "img",
        needCompress: Int = 0,
    ): List<String> {
        if (fileUris.isEmpty()) return emptyList()
        val text = "text/plain".toMediaTypeOrNull()
        val parts = fileUris.mapIndexed { index, uri -> filePart(uri, index) }
        val data = apiService.uploadFiles(
            ahrId = targetId.toRequestBody(text),
            fileType = remark.toRequestBody(text),
            needCompress = needCompress.toString().toRequestBody(text),
            files = parts,
        ).requireData()
        return urlsOf(data)
    }

    /**
     * Uploads the images one at a time, reporting (done, total) after each, and returns their URLs.
     */
    suspend fun uploadImages(
        appId: String,
        uriStrings: List<Uri>,
        filePath: String = "img",
        fileId: Int = 0,
        onProgress: (current: Int, total: Int) -> Unit = { _, _ -> },
    ): List<String> {
        val urls = mutableListOf<String>()
        val total = uriStrings.size
        onProgress(0, total)
        uriStrings.forEachIndexed { index, uri ->
            urls += uploadFiles(appId, listOf(uri), filePath, fileId)
            onProgress(index + 1, total)
        }
        return urls
    }

    /**
     * Uploads one image under [directory]; the stored file's URL comes back as Success.filePath.
     */
    suspend fun uploadFile(uri: Uri, directory: String): UploadResult =
        try {
            val url = uploadFiles(directory, listOf(uri), "img", 0).firstOrNull()
            if (url != null) UploadResult.Success(url) else UploadResult.Error("上传失败")
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            UploadResult.Error(e.message ?: "上传失败")
        }

    private fun filePart(uri: Uri, index: Int): MultipartBody.Part {
        val resolver = context.contentResolver
        val mimeType = resolver.getType(uri) ?: "application/octet-stream"
        val bytes = resolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw IllegalStateException("无法读取文件: $uri")
        val name = uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotBlank() } ?: "file$index"
        return MultipartBody.Part.createFormData("files", name, bytes.toRequestBody(mimeType.toMediaTypeOrNull()))
    }

    /** data is the list of stored files: each a URL string, or an object with its "url". */
    private fun urlsOf(data: JsonElement?): List<String> {
        if (data == null || !data.isJsonArray) return emptyList()
        return data.asJsonArray.mapNotNull { element ->
            when {
                element.isJsonPrimitive -> element.asString
                element.isJsonObject -> element.asJsonObject.get("url")?.takeIf { it.isJsonPrimitive }?.asString
                else -> null
            }
        }
    }
}
