/*
 * A Timber tree that writes every message at Android's error level, whatever its priority, with a
 * one-letter priority tag in front of the text.
 */
package com.renlavo.xer

import android.util.Log
import timber.log.Timber

internal class ReleaseLogTree : Timber.Tree() {
    /**
     * Maps the standard priority constants to letters; any other value prints as its number, e.g.
     * 9 becomes "[9]".
     */
    private fun priorityLabel(priority: Int): String {
        return when (priority) {
            Log.VERBOSE -> "V"
            Log.DEBUG -> "D"
            Log.INFO -> "I"
            Log.WARN -> "W"
            Log.ERROR -> "E"
            Log.ASSERT -> "A"
            else -> priority.toString()
        }
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val safeTag = tag ?: "ReleaseLog"
        val prefix = "[${priorityLabel(priority)}]"
        val text = "$prefix $message"

        if (t != null) {
            Log.e(safeTag, text, t)
        } else {
            Log.e(safeTag, text)
        }
    }
}
