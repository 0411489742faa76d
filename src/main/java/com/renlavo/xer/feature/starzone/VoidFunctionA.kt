/*
 * One shared instance, usable anywhere an (Any?) -> Nothing? is expected.
 */
package com.renlavo.xer.feature.starzone

/** 忽略参数，恒返回 null。 */
object VoidFunctionA : (Any?) -> Nothing? {
    override fun invoke(ignored: Any?): Nothing? = null
}
