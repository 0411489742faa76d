/*
 * Builds WeChat share requests for mini programs, webpages and videos and sends them through one
 * lazily created SDK handle. Each share method first checks that WeChat is installed and picks a
 * thumb, either the given bitmap or a bundled default. It shrinks that thumb with compressToLimit
 * to a byte and size budget for that share type, wraps the content in a WXMediaMessage and sends a
 * request tagged with a time-based transaction name. loadThumbnail fetches a remote image so that
 * shareVideoNote can pass its cover into shareVideo. The helper keeps no state beyond the SDK
 * handle.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import coil.ImageLoader
import coil.request.ImageRequest
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import javax.inject.Inject
import kotlin.math.min
import timber.log.Timber

/**
 * WeChat SDK share helper.
 */
class WeChatShareHelper @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    companion object {
        /**
         * Creates the SDK handle and registers the app id with it; this runs once per helper, the
         * first time api is read.
         */
        private fun createWxApi(helper: WeChatShareHelper): IWXAPI {
            val api = WXAPIFactory.createWXAPI(helper.context, "YOUR_WECHAT_APP_ID", true)
            api.registerApp("YOUR_WECHAT_APP_ID")
            return api
        }
    }

    private val wxApi = lazy { createWxApi(this) }

    val api: IWXAPI get() = wxApi.value

    /**
     * Reading this forces the SDK handle to be created and registered.
     */
    val isInstalled: Boolean get() = api.isWXAppInstalled

    /**
     * Download [url] with Coil and return a [Bitmap], or null on failure.
     */
    suspend fun loadThumbnail(url: String?): Bitmap? {
        if (url.isNullOrBlank()) return null
        return try {
            // A new ImageLoader is made on each call; hardware bitmaps are disabled so the result
            // is a software bitmap.
            val imageLoader = ImageLoader(context)
            val request = ImageRequest.Builder(context)
                .data(url)
                .allowHardware(false)
                .build()
            // Any drawable that is not a BitmapDrawable gives null.
            val drawable = imageLoader.execute(request).drawable
            (drawable as? BitmapDrawable)?.bitmap
        } catch (e: Exception) {
            // Failures are logged with the url and turned into null.
            Timber.e(e, "Failed to load share thumb, url=%s", url)
            null
        }
    }

    /**
     * Share a mini program to a WeChat chat (scene = WXSceneSession).
     */
    fun shareMiniProgram(
        miniProgramId: String,
        miniProgramPath: String,
        webPageUrl: String,
        title: String,
        description: String,
        bitmap: Bitmap? = null,
        miniprogramType: Int = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE,
    ): Boolean {
        // Every share method returns false, without building anything, when WeChat is missing.
        if (!isInstalled) {
            Timber.w("WeChat is not installed")
            return false
        }

        val miniProgramObj = WXMiniProgramObject().apply {
            this.webpageUrl = webPageUrl
            // userName carries the mini program id.
            userName = miniProgramId
            this.path = miniProgramPath
            this.miniprogramType = miniprogramType
        }

        // Mini program thumbs get the largest budget here: 128 KiB within 500x400. decodeResource
        // may return null, and then thumb stays null.
        val thumb = (bitmap ?: BitmapFactory.decodeResource(context.resources, ImageResources.defaultThumb))
            ?.let { compressToLimit(it, 128 * 1024, 500, 400) }

        val message = WXMediaMessage(miniProgramObj).apply {
            this.title = title
            this.description = description
            if (thumb != null) this.thumbData = thumb
        }
        // A mini program share without a thumb is not sent and returns false, unlike the webpage
        // and video shares.
        if (message.thumbData == null) {
            Timber.e("Mini program share thumbData is null, path=%s", miniProgramPath)
            return false
        }

        val req = SendMessageToWX.Req().apply {
            transaction = uniqueName("miniProgram")
            this.message = message
            scene = SendMessageToWX.Req.WXSceneSession
        }
        return api.sendReq(req)
    }

    /**
     * Share a webpage. [scene] = true shares to Moments; false shares to a chat.
     */
    fun shareWebpage(
        url: String,
        title: String,
        description: String,
        bitmap: Bitmap?,
        scene: Boolean,
    ): Boolean {
        if (!isInstalled) {
            Timber.w("WeChat is not installed")
            return false
        }

        val webpage = WXWebpageObject().apply { webpageUrl = url }
        // Webpage thumbs are limited to 32 KiB within 150x150; if there is no thumb, the share
        // still goes out without thumbData.
        val thumb = (bitmap ?: BitmapFactory.decodeResource(context.resources, ImageResources.defaultThumb))
            ?.let { compressToLimit(it, 32 * 1024, 150, 150) }

        val message = WXMediaMessage(webpage).apply {
            this.title = title
            this.description = description
            if (thumb != null) this.thumbData = thumb
        }

        val req = SendMessageToWX.Req().apply {
            transaction = uniqueName("webpage")
            this.message = message
            this.scene = if (scene) SendMessageToWX.Req.WXSceneTimeline
                         else SendMessageToWX.Req.WXSceneSession
        }
        return api.sendReq(req)
    }

    /**
     * Share a video by its URL. [toTimeline] = true shares to Moments; false shares to a chat.
     */
    fun shareVideo(
        videoUrl: String,
        title: String,
        description: String,
        thumbBitmap: Bitmap?,
        toTimeline: Boolean,
    ): Boolean {
        if (!isInstalled) {
            Timber.w("WeChat is not installed")
            return false
        }

        val video = WXVideoObject().apply { this.videoUrl = videoUrl }
        // Same thumb limit as a webpage: 32 KiB within 150x150.
        val thumb = (thumbBitmap ?: BitmapFactory.decodeResource(context.resources, ImageResources.defaultThumb))
            ?.let { compressToLimit(it, 32 * 1024, 150, 150) }

        val message = WXMediaMessage(video).apply {
            this.title = title
            this.description = description
            if (thumb != null) this.thumbData = thumb
        }

        val req = SendMessageToWX.Req().apply {
            transaction = uniqueName("video")
            this.message = message
            scene = if (toTimeline) SendMessageToWX.Req.WXSceneTimeline
                    else SendMessageToWX.Req.WXSceneSession
        }
        return api.sendReq(req)
    }

    /**
     * Share the video of a note, with its cover as the thumb.
     */
    suspend fun shareVideoNote(videoInfo: VideoInfo, toTimeline: Boolean): Boolean =
        shareVideo(
            videoUrl = videoInfo.url,
            title = videoInfo.title,
            description = videoInfo.description,
            thumbBitmap = loadThumbnail(videoInfo.coverUrl),
            toTimeline = toTimeline,
        )

    /**
     * Builds a transaction tag from the suffix, an underscore and the current time in
     * milliseconds.
     */
    private fun uniqueName(suffix: String) = "${suffix}_${System.currentTimeMillis()}"

    /**
     * Encodes the whole bitmap as JPEG at the given quality (0 to 100) into memory.
     */
    private fun compressJpeg(bitmap: Bitmap, quality: Int): ByteArray {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        return out.toByteArray()
    }

    /**
     * Returns JPEG bytes for bitmap. It first scales the bitmap down to fit maxWidth x maxHeight,
     * then lowers quality in steps of 10. Once quality reaches 10, it shrinks the image by 20% and
     * starts again at quality 100, repeating until the bytes fit maxBytes.
     */
    private fun compressToLimit(bitmap: Bitmap, maxBytes: Int, maxWidth: Int, maxHeight: Int): ByteArray {
        var current = bitmap

        fun scaleToFit(): Bitmap {
            val w = current.width
            val h = current.height
            if (w <= maxWidth && h <= maxHeight) return current
            // A single ratio keeps the aspect: 600x300 into 150x150 gives min(0.25, 0.5) = 0.25,
            // so 150x75, and each side stays at least 1 pixel.
            val ratio = min(maxWidth / w.toFloat(), maxHeight / h.toFloat())
            return Bitmap.createScaledBitmap(
                current,
                (w * ratio).toInt().coerceAtLeast(1),
                (h * ratio).toInt().coerceAtLeast(1),
                true,
            )
        }

        current = scaleToFit()
        // Only bitmaps created here may be recycled; the caller's bitmap is left alone.
        var recycleCurrent = current !== bitmap
        var quality = 100
        var data = compressJpeg(current, quality)

        // Quality runs 100, 90, ... 10, ten encodes in all, before the next scale step.
        while (data.size > maxBytes) {
            if (quality > 10) {
                quality -= 10
                data = compressJpeg(current, quality)
            } else {
                // For example, 500x400 becomes 400x320.
                val newWidth = (current.width * 0.8f).toInt().coerceAtLeast(1)
                val newHeight = (current.height * 0.8f).toInt().coerceAtLeast(1)
                // At 1x1 the image cannot shrink further, so the loop stops and returns the last
                // bytes even if they are still over maxBytes.
                if (newWidth == current.width && newHeight == current.height) break
                val scaled = Bitmap.createScaledBitmap(current, newWidth, newHeight, true)
                // The replaced intermediate copy is freed; from here on current is always a bitmap
                // made inside this method.
                if (recycleCurrent) current.recycle()
                current = scaled
                recycleCurrent = true
                quality = 100
                data = compressJpeg(current, quality)
            }
        }
        // Frees the final working copy only if it was made here; data already holds its encoded
        // bytes.
        if (recycleCurrent) current.recycle()
        return data
    }
}
