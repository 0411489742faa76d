/*
 * Handles one-off effects from the video screen: shows a toast message, hands a forward target to
 * the callback, or copies a share link to the clipboard.
 */
package com.renlavo.xer.feature.video

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

class ShareEventCollector(private val context: Context, private val onForward: (String) -> Unit) : FlowCollector<VideoEffect> {
    override suspend fun emit(value: VideoEffect) {
        when (value) {
            is VideoEffect.ShowToast -> Toast.makeText(context, value.message, Toast.LENGTH_SHORT).show()
            is VideoEffect.ForwardEffect -> onForward(value.target)
            is VideoEffect.CopyToClipboard -> {
                val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The link replaces the primary clip, labelled share_link, before a fixed toast is
                // shown.
                cm.setPrimaryClip(ClipData.newPlainText("share_link", value.link))
                Toast.makeText(context, "链接已复制", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
