/*
 * Shows parent as a MutableSet: every mutation goes straight to a parent method. Iteration walks a
 * chain of indices stored in parent.c, starting at parent.e and yielding parent.b at each index,
 * and the iterator keeps the current index so remove can delete that entry through parent.z.
 */
package unnamed

/**
 * 集合
 */
class SequenceBackedSet<T>(private val parent: l22<T>) : sf2<T>(parent),
    MutableSet<T> {
    override fun add(element: T) = parent.g(element)

    override fun addAll(elements: Collection<T>) = parent.h(elements)

    override fun clear() = parent.k()

    override fun iterator(): MutableIterator<T> = IndexIterator()

    inner class IndexIterator : MutableIterator<T> {
        // -1 means no current element, so remove does nothing until next has run, and a second
        // remove after one next is ignored.
        private var index = -1

        fun setIndex(idx: Int) {
            index = idx
        }

        override fun remove() {
            if (index != -1) {
                parent.z(index)
                index = -1
            }
        }

        // The block runs lazily, so parent.c and parent.e are read on the first hasNext or next
        // call, not when the iterator is made.
        private val sequenceIterator: Iterator<T> = iterator {
            val links = parent.c
            var idx = parent.e
            // Int.MAX_VALUE marks the end of the chain
            while (idx != Int.MAX_VALUE) {
                // the next index is held in bits 31..61 of the link entry
                val next = ((links[idx] shr 31) and 0x7fffffffL).toInt()
                // Set before yield, so a remove after next targets the element just returned.
                setIndex(idx)
                @Suppress("UNCHECKED_CAST")
                yield(parent.b[idx] as T)
                // next was read before yielding, so removing the yielded entry still leaves its
                // successor, e.g. a link value of 5L shl 31 moves the walk to index 5.
                idx = next
            }
        }
        override fun hasNext(): Boolean = sequenceIterator.hasNext()
        override fun next(): T = sequenceIterator.next()
    }

    override fun remove(element: T) = parent.x(element)

    override fun removeAll(elements: Collection<T>) = parent.y(elements)

    override fun retainAll(elements: Collection<T>) = parent.B(elements)
}
