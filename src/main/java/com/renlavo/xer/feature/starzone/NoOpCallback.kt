/*
 * Callback that ignores its argument and returns null; NO_OP is a single shared instance.
 */
package com.renlavo.xer.feature.starzone

class NoOpCallback : (Any?) -> Nothing? {
    override fun invoke(ignored: Any?): Nothing? {
        return null
    }

    companion object {
        val NO_OP = NoOpCallback()
    }
}
