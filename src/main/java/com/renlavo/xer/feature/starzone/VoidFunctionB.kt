package com.renlavo.xer.feature.starzone

/**
 * Ignores p1; the Nothing? return type allows only null.
 */
object VoidFunctionB : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
