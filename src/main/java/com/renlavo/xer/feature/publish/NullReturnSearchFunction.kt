/*
 * Function object that ignores its argument and always returns null.
 */
package com.renlavo.xer.feature.publish

object NullReturnSearchFunction : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? {
        return null
    }
}
