package unnamed

import java.io.Closeable
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.AbstractCoroutineContextKey

public abstract class ContextElement: CoroutineDispatcher(), Closeable, AutoCloseable {

	/**
	 * Key resolves only ContextElement instances and returns null for any other CoroutineDispatcher
	 * element.
	 */
	@OptIn(ExperimentalStdlibApi::class)
	public companion object Key : AbstractCoroutineContextKey<CoroutineDispatcher, ContextElement>(
		CoroutineDispatcher.Key,
		{ it as? ContextElement }
	)
}
