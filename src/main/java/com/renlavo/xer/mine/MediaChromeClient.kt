/*
 * Bridges a Tencent X5 WebView's Chrome-client callbacks to the hosting WebViewActivity. It copies
 * non-blank page titles into shared Compose state and forwards page console output to Logcat. Page
 * microphone requests are resolved through the activity's asynchronous audio-permission prompt.
 * File-input requests are turned into either a camera capture or a document picker, launched
 * through the activity's launchers. The activity holds the pending filePathCallback, camera URI
 * and pending intents, so its result handlers can later deliver a value to the page.
 */
package com.renlavo.xer.mine

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.PermissionRequest
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import androidx.core.content.ContextCompat

/**
 * WebView Chrome 客户端 - 处理 console 日志和权限请求
 */
class MediaChromeClient(
    private val pageTitleState: MutableState<String>,
    private val context: Context
) : WebChromeClient() {

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        // Blank titles are ignored, so a page without a title keeps whatever was shown before.
        title?.takeIf { it.isNotBlank() }?.let { pageTitleState.value = it }
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        val msg = consoleMessage?.message()
        val lineNumber = consoleMessage?.lineNumber()
        val sourceId = consoleMessage?.sourceId()
        Log.d("WebViewConsole", "$msg -- From line $lineNumber of $sourceId")
        // Logging happens in addition to, not instead of, the default handling.
        return super.onConsoleMessage(consoleMessage)
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        request?.let {
            Log.d("WebViewPermission", "Permission request: ${request.resources?.joinToString()}")
            val permissions = request.resources

            // The loop stops at the first resource whose name contains "AUDIO", ignoring case; it
            // does not check each resource separately.
            permissions?.forEach { permission ->
                if (permission.contains("AUDIO", ignoreCase = true)) {
                    // The permission prompt is only reachable when the context is the activity
                    // itself; for any other context this call does nothing.
                    val webViewActivity = context as? WebViewActivity
                    webViewActivity?.requestAudioPermission { granted ->
                        if (granted) {
                            // Grants every requested resource, not only the audio one, once the
                            // microphone permission is held.
                            request.grant(permissions)
                        } else {
                            request.deny()
                            // The toast is posted to the main looper because the thread that runs
                            // the callback is not fixed here.
                            Handler(Looper.getMainLooper()).post {
                                showMicPermissionToast(context)
                            }
                        }
                    }
                    // Returns from onPermissionRequest, so the deny below is skipped while the
                    // asynchronous prompt decides.
                    return
                }
            }
            // Reached only when no resource mentions audio; that whole request is refused, and a
            // null resource list is left unanswered.
            if (permissions != null) {
                request.deny()
            }
        }
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        Log.d("WebViewActivity", "onShowFileChooser called, acceptTypes: ${fileChooserParams?.acceptTypes?.joinToString()}")

        // Returning false leaves the chooser to the WebView's default handling when no
        // WebViewActivity hosts it.
        val activity = context as? WebViewActivity ?: return false

        // Answers any earlier, still-pending callback with null before replacing it, so that
        // earlier request gets a result.
        activity.filePathCallback?.onReceiveValue(null)
        activity.filePathCallback = filePathCallback

        val acceptTypes = fileChooserParams?.acceptTypes ?: emptyArray()
        val mimeTypes = acceptTypes.resolveAcceptTypesToMimeTypes()

        val isCaptureEnabled = fileChooserParams?.isCaptureEnabled == true
        // all() is true on an empty list, which is why the empty case must come first in the when
        // below.
        val isMediaOnly = mimeTypes.all { mimeType ->
            mimeType.startsWith("image/") || mimeType.startsWith("video/") || mimeType.startsWith("audio/")
        }

        val pickerAction = when {
            mimeTypes.isEmpty() -> Intent.ACTION_OPEN_DOCUMENT
            isMediaOnly -> Intent.ACTION_GET_CONTENT
            else -> Intent.ACTION_OPEN_DOCUMENT
        }

        var baseIntent = Intent(pickerAction).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            when {
                mimeTypes.size == 1 -> type = mimeTypes[0]
                mimeTypes.size > 1 -> {
                    type = "*/*"
                    putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
                }
                else -> type = "*/*"
            }
        }

        try {
            return if (isCaptureEnabled) {
                try {
                    // The authority passed to getUriForFile must match a FileProvider declared for
                    // this package, or the call throws and the picker fallback runs.
                    val photoFile = createImageFile(activity)
                    val photoUri: Uri = FileProvider.getUriForFile(
                        activity, "${activity.packageName}.fileprovider", photoFile
                    )
                    // Stored so the activity can hand this URI back to the page once the camera
                    // returns.
                    activity.cameraPhotoUri = photoUri

                    val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                        putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                    }

                    // Launches the camera directly only when CAMERA is already granted; otherwise
                    // the intent waits for the permission result.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        activity.fileChooserLauncher.launch(cameraIntent)
                    } else {
                        // Parks the camera intent and clears any parked picker intent, so the
                        // permission result launches only the camera.
                        activity.pendingCameraIntent = cameraIntent
                        activity.pendingFileChooserIntent = null
                        activity.cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                    }
                    true
                } catch (e: Exception) {
                    Log.e("WebViewActivity", "Error creating camera intent", e)
                    // A failure while preparing the capture still opens the ordinary picker, so
                    // the page is not left without a chooser.
                    activity.fileChooserLauncher.launch(baseIntent)
                    true
                }
            } else {
                activity.fileChooserLauncher.launch(baseIntent)
                true
            }
        } catch (e: Exception) {
            Log.e("WebViewActivity", "Error launching file chooser", e)
            // If even launching fails, the page's callback is answered with null and cleared, and
            // true is returned because the callback has been dealt with.
            activity.filePathCallback?.onReceiveValue(null)
            activity.filePathCallback = null
            return true
        }
    }

    companion object {
        /**
         * Shown only after the microphone request is denied.
         */
        private fun showMicPermissionToast(context: Context) {
            Toast.makeText(context, "需要麦克风权限才能录音", Toast.LENGTH_SHORT).show()
        }
    }
}
