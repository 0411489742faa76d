/*
 * Singleton one-argument function that ignores its argument and always returns null.
 */
package unnamed

internal object NullResultFunction : Function1<Any?, Any?> { override fun invoke(p1: Any?): Nothing? = null }
