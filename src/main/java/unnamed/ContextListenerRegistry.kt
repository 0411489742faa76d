package unnamed

import android.content.Context
import java.util.concurrent.CopyOnWriteArraySet
import androidx.activity.contextaware.OnContextAvailableListener

/**
 * Stores an [Context] and allows listeners to be notified when it becomes available.
 */
class ContextListenerRegistry {
    private val listeners = CopyOnWriteArraySet<OnContextAvailableListener>()

    @Volatile private var context: Context? = null

    /** Register a callback to be notified when an context is present. */
    fun registerListener(listener: OnContextAvailableListener) {
        // Reads the volatile field once, so the null check and the callback use the same value.
        val contextValue = context
        if (contextValue != null) {
            listener.onContextAvailable(contextValue)
        }
        listeners.add(listener)
    }

    /** Clear the stored context. */
    fun clearContext() {
        // Listeners are not notified when the context is cleared.
        context = null
    }

    /** Set the current context to the given [Context] and notify any listeners. */
    fun setContext(context: Context) {
        this.context = context
        // Iterates a snapshot, so listeners added or removed during a callback do not change this
        // pass.
        listeners.forEach { it.onContextAvailable(context) }
    }

    /** Returns the current context, or null if none is set. */
    fun getContext(): Context? = context

    /** Unregister a previously registered callback. */
    fun unregisterListener(listener: OnContextAvailableListener) {
        listeners.remove(listener)
    }
}
