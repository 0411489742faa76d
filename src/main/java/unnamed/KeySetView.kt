/*
 * Exposes a ScatterMap2 as a MutableSet: each mutating call is forwarded unchanged to the parent,
 * and iteration uses KeyIterator over the parent's metadata and keys.
 */
package unnamed

internal class KeySetView(
    val parent: ScatterMap2,
) : ReadOnlyIndexSet(parent), MutableSet<Any?> {

    override fun add(element: Any?) = parent.add(element)

    override fun addAll(elements: Collection<Any?>) = parent.addAll(elements)

    override fun clear() = parent.clear()

    override fun iterator() = KeyIterator(this)

    override fun remove(element: Any?) = parent.remove(element)

    override fun removeAll(elements: Collection<Any?>) = parent.removeAll(elements)

    override fun retainAll(elements: Collection<Any?>) = parent.retainAll(elements)

}
