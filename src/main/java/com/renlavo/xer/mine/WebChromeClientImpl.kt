/*
 * Turns requests from the WebView page into Android actions: console messages go to the log,
 * permission requests are granted, and file chooser requests become intents. When the context is a
 * WebViewActivity, it handles the audio permission prompt. It also holds the page's file callback,
 * the captured-photo URI, any pending camera intent and the launchers used here. Audio requests
 * stay open until the activity reports a result. Each chooser path that gets past the activity
 * check returns true. A launch failure answers the stored callback with null.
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
import androidx.core.content.FileProvider
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.PermissionRequest
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import androidx.core.content.ContextCompat

class WebChromeClientImpl(private val context: Context) : WebChromeClient() {
    /**
     * The safe calls mean a null message still logs, with "null" in each missing part. The return
     * value is left to the superclass.
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        val message = consoleMessage?.message()
        val lineNumber = consoleMessage?.lineNumber()
        val sourceId = consoleMessage?.sourceId()
        Log.d("WebViewConsole", "$message -- From line $lineNumber of $sourceId")
        return super.onConsoleMessage(consoleMessage)
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        // A null request, or one with null resources, is only logged and dropped: it is never
        // granted or denied.
        request ?: return
        Log.d("WebViewPermission", "Permission request: ${request.resources?.joinToString()}")

        val resources = request.resources ?: return
        // The match is a case-insensitive substring test. If even one requested resource names
        // audio, the whole list waits for the activity's result instead of being granted here.
        val requiresMic = resources.any { it.contains("AUDIO", ignoreCase = true) }
        if (requiresMic) {
            val activity = context as? WebViewActivity
            activity?.requestAudioPermission { granted ->
                onAudioPermissionResult(request, resources, context, granted)
            }
            return
        }
        // A request with no audio resource, such as video only, gets every requested resource at
        // once.
        request.grant(resources)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        Log.d("WebViewActivity", "onShowFileChooser called (Immersive), acceptTypes: ${fileChooserParams?.acceptTypes?.joinToString()}")
        
        // 检查 Activity 是否是 WebViewActivity，确保 FilePathCallback 保存在正确的地方
        val activity = context as? WebViewActivity ?: return false
        
        // 清除旧的回调
        activity.filePathCallback?.onReceiveValue(null)
        activity.filePathCallback = filePathCallback

        // 1. 解析 accept 类型 (例如 "image/*" -> "image/*")
        val acceptTypes = fileChooserParams?.acceptTypes ?: arrayOf()
        val mimeTypes = resolveAcceptTypesToMimeTypes(acceptTypes)
        
        // 2. 是否支持直接拍照
        val isCaptureEnabled = fileChooserParams != null && fileChooserParams.isCaptureEnabled

        // 3. 构建分发 Intent (使用 WebViewActivity 的 launcher)
        
        // 3.1 创建文件选择 Intent (用于选择已有文件)
        val pickImageAction = if (mimeTypes.isNotEmpty() && mimeTypes.all { it.startsWith("image/") || it.startsWith("video/") || it.startsWith("audio/") }) {
             Intent.ACTION_GET_CONTENT
        } else {
             Intent.ACTION_OPEN_DOCUMENT
        }

        val selectIntent = Intent(pickImageAction).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            if (mimeTypes.size == 1) {
                type = mimeTypes[0]
            } else if (mimeTypes.size > 1) {
                type = "*/*"
                putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
            } else {
                type = "*/*"
            }
        }

        try {
            if (isCaptureEnabled) {
                // 3.2 准备拍照 Intent，失败时退回到文件选择
                try {
                    val photoFile = createImageFile(activity)
                    // The authority is the package name plus ".fileprovider". It must match a
                    // provider declared in the manifest, or getUriForFile throws and the selection
                    // intent is launched instead.
                    val photoURI = FileProvider.getUriForFile(
                        activity,
                        activity.packageName + ".fileprovider",
                        photoFile
                    )
                    // The camera writes the photo to EXTRA_OUTPUT instead of returning it, so the
                    // URI is kept on the activity.
                    activity.cameraPhotoUri = photoURI
                    val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                        putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    }
                    val hasCameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    if (hasCameraPermission) {
                        activity.fileChooserLauncher.launch(cameraIntent)
                    } else {
                        // Without the CAMERA permission, the camera intent is stored as pending,
                        // the pending file intent is cleared, and the permission prompt is
                        // launched. Nothing here launches the stored intent.
                        activity.pendingCameraIntent = cameraIntent
                        activity.pendingFileChooserIntent = null
                        activity.cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                    }
                } catch (ex: Exception) {
                    // Any failure while preparing the camera falls back to the plain selection
                    // intent, so the page still gets a chooser.
                    Log.e("WebViewActivity", "Error creating camera intent", ex)
                    activity.fileChooserLauncher.launch(selectIntent)
                }
            } else {
                activity.fileChooserLauncher.launch(selectIntent)
            }
            return true
        } catch (e: Exception) {
            // A launch failure, such as no app handling the intent, answers the page's callback
            // with null and clears it. True is still returned because the callback has already
            // been answered.
            Log.e("WebViewActivity", "Error launching file chooser", e)
            activity.filePathCallback?.onReceiveValue(null)
            activity.filePathCallback = null
            return true
        }
    }

    companion object {
        /**
         * This is called with the activity's result. Granting passes back the exact list that was
         * requested. Denial rejects the whole request.
         */
        private fun onAudioPermissionResult(
            request: PermissionRequest,
            resources: Array<String>,
            context: Context,
            granted: Boolean,
        ) {
            if (granted) {
                request.grant(resources)
                return
            }
            request.deny()
            // The result callback's thread is not known here, so the Toast is posted to the main
            // looper.
            Handler(Looper.getMainLooper()).post {
                showMicPermissionDeniedToast(context)
            }
        }

        private fun showMicPermissionDeniedToast(context: Context) {
            Toast.makeText(context, "需要麦克风权限才能录音", Toast.LENGTH_SHORT).show()
        }
    }
}
