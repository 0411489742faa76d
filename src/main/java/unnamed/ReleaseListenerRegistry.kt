/*
 * Keeps an ordered list of pooling-container listeners and, on notifyRelease, calls onRelease on
 * each from last added to first.
 */
package unnamed

import androidx.customview.poolingcontainer.PoolingContainerListener

public class ReleaseListenerRegistry {

    private val listeners: ArrayList<PoolingContainerListener> = ArrayList()

    public fun addListener(listener: PoolingContainerListener) {
        listeners.add(listener)
    }

    public fun removeListener(listener: PoolingContainerListener) {
        listeners.remove(listener)
    }

    public fun notifyRelease() {
        // Reverse index iteration lets a listener remove itself during its callback without
        // skipping others.
        for (i in listeners.indices.reversed()) {
            listeners[i].onRelease()
        }
    }
}
