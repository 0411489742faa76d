package com.renlavo.xer.feature.starzone

/**
 * Ignores its argument; the Nothing? return type allows only null.
 */
object VoidFunctionB : (Any?) -> Nothing? {
    override fun invoke(ignored: Any?): Nothing? = null
}
