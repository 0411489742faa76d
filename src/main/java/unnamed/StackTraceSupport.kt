/*
 * Holds values used for coroutine stack traces: an artificial boundary frame, the
 * BaseContinuationImpl class name found by reflection (with the same literal as fallback), and
 * this object's own class name; identity returns its receiver unchanged.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import _COROUTINE.ArtificialStackFrames

@Suppress("NOTHING_TO_INLINE")
internal object StackTraceSupport {
    val stackTraceElement: StackTraceElement = ArtificialStackFrames().coroutineBoundary()

    val baseContinuationClassName: String =
        runCatching { Class.forName("kotlin.coroutines.jvm.internal.BaseContinuationImpl").canonicalName }.getOrDefault("kotlin.coroutines.jvm.internal.BaseContinuationImpl")

    val recoveryClassName: String =
        runCatching { StackTraceSupport::class.java.canonicalName }.getOrDefault("kotlinx.coroutines.internal.StackTraceRecoveryKt")

    inline fun Throwable.identity() = this
}
