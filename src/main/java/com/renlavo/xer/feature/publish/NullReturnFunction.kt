package com.renlavo.xer.feature.publish

/**
 * Null return function - returns null unconditionally
 */
object NullReturnFunction : (Any?) -> Nothing? {
    /**
     * Ignores its argument and always returns null, whatever is passed.
     */
    override fun invoke(ignored: Any?): Nothing? {
        return null
    }
}
