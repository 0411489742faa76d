package unnamed

import java.io.Closeable
import kotlin.coroutines.AbstractCoroutineContextKey

public abstract class ContextElement: CoroutineContext2(), Closeable, AutoCloseable {

	/**
	 * Key resolves only ContextElement instances and returns null for any other CoroutineContext2
	 * element.
	 */
	@OptIn(ExperimentalStdlibApi::class)
	public companion object Key : AbstractCoroutineContextKey<CoroutineContext2, ContextElement>(
		CoroutineContext2.Key,
		{ it as? ContextElement }
	)
}
