/*
 * Uploads the file behind a content Uri to Tencent COS and returns its public URL. It asks the
 * backend for an upload policy keyed by file extension and parses it into a CosPutPolicy, whose
 * secrets become the SDK credentials. It then builds a COS service and transfer manager for this
 * one call and suspends until the SDK reports back. Three listener objects bridge the SDK to the
 * coroutine: progress is forwarded, the result resumes with a URL or an ApiException, and
 * coroutine cancellation cancels the upload task.
 */
package unnamed

import android.content.Context
import android.net.Uri
import com.google.gson.JsonObject
import com.renlavo.xer.core.network.ApiException
import com.renlavo.xer.core.network.ApiService
import com.renlavo.xer.core.network.requireData
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlProgressListener
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.transfer.COSXMLUploadTask
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.qcloud.core.auth.QCloudCredentialProvider
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.OkHttpClient
import timber.log.Timber
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class CosUploader @Inject constructor(
    private val apiService: ApiService,
    @Suppress("unused") private val okHttpClient: OkHttpClient,
    @ApplicationContext private val context: Context,
) {
    /**
     * 使用 COS SDK 上传文件
     */
    suspend fun upload(
        uri: Uri,
        progressCallback: ((current: Long, total: Long) -> Unit)?,
    ): String {
        // The extension is derived only from the MIME type, and only Matroska video yields a
        // non-empty value ("mkv"), so most files request a policy with an empty extension.
        val pureExtension = getFileExtension(uri).trimStart(*charArrayOf())

        // 1. 获取 policy
        val policyResponse = apiService.postCosPolicy(pureExtension)
        val policyJson = policyResponse.requireData()

        // A null result means one of cosHost, region, bucket or cosKey was absent, blank or not a
        // string; the raw JSON is kept in the message.
        val parsedPolicy = parsePolicy(policyJson)
            ?: throw ApiException(-1, "Unsupported /app/cosServer/postPolicyNew response: $policyJson")

        // 2. 创建 COS 凭证
        val cosCredentialProvider = createCredentials(parsedPolicy)

        // 3. 配置 COS 服务
        val cosServiceConfig = CosXmlServiceConfig.Builder()
            .setRegion(parsedPolicy.region)
            .isHttps(true)
            .builder()
        // The service and transfer manager are created anew on each call and are not kept after
        // the upload finishes.
        val cosXmlService = CosXmlService(context, cosServiceConfig, cosCredentialProvider)

        // 4. 配置传输管理器
        val transferConfig = TransferConfig.Builder()
            .setDivisionForUpload(2 * 1024 * 1024) // 分块上传阈值 2MB
            .setSliceSizeForUpload(1 * 1024 * 1024) // 分块大小 1MB
            .setForceSimpleUpload(false)
            .build()
        val transferManager = TransferManager(cosXmlService, transferConfig)

        // 5. 生成 key
        val cosKey = parsedPolicy.cosKey

        // Suspends until UploadResultListener resumes the continuation or the coroutine is
        // cancelled.
        return suspendCancellableCoroutine { continuation ->
            // 上传配置
            val uploadTask = run {
                Timber.d("COS SDK upload start: bucket=%s, key=%s, uri=%s", parsedPolicy.bucket, cosKey, uri)
                val task = transferManager.upload(parsedPolicy.bucket, cosKey, uri, null)

                // 进度回调
                if (progressCallback != null) {
                    task.setCosXmlProgressListener(UploadProgressListener(progressCallback))
                }

                // 结果回调
                task.setCosXmlResultListener(UploadResultListener(continuation, parsedPolicy, cosKey))

                // 协程取消
                continuation.invokeOnCancellation(UploadCancelHandler(task))

                task
            }
        }
    }

    /**
     * 创建 COS 临时凭证
     */
    fun createCredentials(policy: CosPutPolicy): QCloudCredentialProvider {
        // parsePolicy accepts a policy without secrets; they are required only here, so such a
        // policy fails before any network upload starts.
        val secretId = policy.secretId ?: throw ApiException(-1, "Missing secretId")
        val secretKey = policy.secretKey ?: throw ApiException(-1, "Missing secretKey")

        return ShortTimeCredentialProvider(secretId, secretKey, 300)
    }

    fun parsePolicy(json: JsonObject): CosPutPolicy? {
        // The CDN host is optional, and the two spellings are tried in the order given.
        val cdnHost = getFirstString(json, "cosHostCDN", "cosHostCdn")
        val cosHost = getFirstString(json, "cosHost") ?: return null
        // "regions" wins over "region" when both hold non-blank strings.
        val region = getFirstString(json, "regions", "region") ?: return null
        val bucket = getFirstString(json, "bucket") ?: return null
        val cosKey = getFirstString(json, "cosKey") ?: return null
        val secretId = getFirstString(json, "secretId")
        val secretKey = getFirstString(json, "secretKey")

        return CosPutPolicy(
            cosHostCdn = cdnHost,
            cosHost = cosHost,
            region = region,
            bucket = bucket,
            cosKey = cosKey,
            secretId = secretId,
            secretKey = secretKey,
        )
    }

    /**
     * Returns the first key whose value is a non-blank JSON string. Numbers, objects, JSON null
     * and blank strings are skipped in favour of the next key. For example, {"regions": "",
     * "region": "r1"} with keys ("regions", "region") gives "r1", and null is returned when no key
     * qualifies.
     */
    fun getFirstString(json: JsonObject, vararg keys: String): String? {
        for (key in keys) {
            val value = json.get(key) ?: continue
            if (value.isJsonPrimitive && value.asJsonPrimitive.isString) {
                val stringValue = value.asString
                if (stringValue.isNotBlank()) {
                    return stringValue
                }
            }
        }
        return null
    }

    /**
     * 获取文件扩展名
     */
    fun getFileExtension(uri: Uri): String {
        // A null MIME type, which is possible for unknown Uris, falls to the else branch and
        // yields "".
        val mimeType = context.contentResolver.getType(uri)
        return when (mimeType) {
            "video/mp4" -> ""
            "video/quicktime" -> ""
            "video/x-matroska" -> "mkv"
            else -> ""
        }
    }

    /**
     * The secrets are nullable so that parsing succeeds without them; createCredentials rejects a
     * policy that lacks them.
     */
    data class CosPutPolicy(
        val cosHostCdn: String?,
        val cosHost: String,
        val region: String,
        val bucket: String,
        val cosKey: String,
        val secretId: String?,
        val secretKey: String?,
    )

    private class UploadProgressListener(
        private val progressCallback: (current: Long, total: Long) -> Unit,
    ) : CosXmlProgressListener {
        override fun onProgress(progress: Long, total: Long) {
            progressCallback(progress, total)
        }
    }

    private class UploadResultListener(
        private val continuation: CancellableContinuation<String>,
        private val policy: CosPutPolicy,
        private val cosKey: String,
    ) : CosXmlResultListener {
        override fun onSuccess(
            request: CosXmlRequest,
            result: CosXmlResult,
        ) {
            // Skips resuming when the coroutine was already cancelled, so only an active
            // continuation is resumed.
            if (continuation.isActive) {
                val baseUrl = policy.cosHostCdn ?: "https://${policy.cosHost}/"
                val fileUrl =
                    if (baseUrl.endsWith('/')) {
                        "${baseUrl}${cosKey.trimStart(*charArrayOf())}"
                    } else {
                        "$baseUrl/${cosKey.trimStart(*charArrayOf())}"
                    }
                Timber.d("COS SDK upload success: %s", fileUrl)
                continuation.resume(fileUrl)
            }
        }

        override fun onFail(
            request: CosXmlRequest,
            clientException: CosXmlClientException?,
            serviceException: CosXmlServiceException?,
        ) {
            if (continuation.isActive) {
                val message =
                    when {
                        clientException != null -> {
                            Timber.e(clientException, "COS SDK upload failed (client)")
                            clientException.toString()
                        }
                        serviceException != null -> {
                            Timber.e(serviceException, "COS SDK upload failed (service)")
                            serviceException.toString()
                        }
                        else -> {
                            Timber.e("COS SDK upload failed (unknown)")
                            "COS upload failed"
                        }
                    }
                // Failures surface to the caller as ApiException with code -1, the same code used
                // for policy and credential errors.
                continuation.resumeWithException(ApiException(-1, message))
            }
        }
    }

    /**
     * Used as the cancellation handler; the cancellation cause is ignored and the task is always
     * cancelled.
     */
    private class UploadCancelHandler(private val uploadTask: COSXMLUploadTask) : (Throwable?) -> Unit {
        override fun invoke(cause: Throwable?) {
            uploadTask.cancel()
        }
    }
}
