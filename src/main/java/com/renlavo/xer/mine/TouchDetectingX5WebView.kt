/*
 * X5 WebView that always reports itself as a text editor. When the base class returns no input
 * connection, it requests focus and still returns null for that call.
 */
package com.renlavo.xer.mine

import android.annotation.SuppressLint
import android.content.Context
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import com.tencent.smtt.sdk.WebView

@SuppressLint("ClickableViewAccessibility")
class TouchDetectingX5WebView(context: Context) : WebView(context) {

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val ic = super.onCreateInputConnection(outAttrs)
        if (ic == null) {
            requestFocus()
        }
        return ic
    }

    override fun onCheckIsTextEditor(): Boolean = true
}
