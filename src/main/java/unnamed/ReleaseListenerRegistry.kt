package unnamed

public class ReleaseListenerRegistry {

    private val listeners: ArrayList<ReleaseListener> = ArrayList()

    public fun addListener(listener: ReleaseListener) {
        listeners.add(listener)
    }

    public fun removeListener(listener: ReleaseListener) {
        listeners.remove(listener)
    }

    public fun notifyRelease() {
        // Iterating backwards lets a listener remove itself during onRelease. Listeners fire
        // newest first.
        for (i in listeners.indices.reversed()) {
            listeners[i].onRelease()
        }
    }
}
