/*
 * Shows a remote file in a Compose screen backed by an X5 WebView. Callers open it with start,
 * which puts the URL and name into extras. onCreate reads those extras and turns the URL into a
 * preview address with buildPreviewUrl before handing it to FilePreviewScreen. The screen hands
 * its WebView back through onWebViewReady so that onDestroy can destroy it.
 */
package com.renlavo.xer.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.tencent.smtt.sdk.WebView
import java.net.URLEncoder
import unnamed.BaseActivity
import unnamed.FilePreviewScreen
import unnamed.XerTheme
import androidx.activity.compose.setContent

class FilePreviewActivity : BaseActivity() {

    companion object {
        fun start(context: Context, fileUrl: String, fileName: String) {
            val intent = Intent(context, FilePreviewActivity::class.java).apply {
                putExtra("file_url", fileUrl)
                putExtra("file_name", fileName)
            }
            context.startActivity(intent)
        }

        private val officeExtensions = setOf("doc", "docx", "xls", "xlsx", "ppt", "pptx")

        // Office documents are opened through the Office Online viewer; other files load directly.
        fun buildPreviewUrl(fileUrl: String): String {
            // The extension is the text after the last dot, with any query removed, so
            // "x/Report.DOCX?v=2" gives "docx"; a URL with no dot gives an empty string, which
            // matches nothing.
            val ext = fileUrl.substringAfterLast(".", "")
                .substringBefore("?")
                .lowercase()
            return if (ext in officeExtensions) {
                // The whole URL, query included, is percent-encoded so it travels as a single src
                // parameter.
                val encoded = URLEncoder.encode(fileUrl, "UTF-8")
                "https://view.officeapps.live.com/op/view.aspx?src=$encoded"
            } else {
                fileUrl
            }
        }
    }

    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a URL there is nothing to show, so the activity finishes and the return skips
        // setContent.
        val fileUrl = intent.getStringExtra("file_url") ?: run {
            Toast.makeText(this, "文件链接无效", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        val fileName = intent.getStringExtra("file_name") ?: "文件预览"
        val previewUrl = buildPreviewUrl(fileUrl)

        setContent {
            XerTheme {
                FilePreviewScreen(
                    fileName = fileName,
                    previewUrl = previewUrl,
                    onClose = { finish() },
                    onWebViewReady = { webView = it }
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.destroy()
        // Clearing the field drops the reference to the destroyed view.
        webView = null
    }
}
