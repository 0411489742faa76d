/*
 * Iterates the keys of a KeySetView's parent map by scanning its metadata Longs eight one-byte
 * slots at a time. It yields the key at each occupied slot and records that slot's index so
 * remove() can delete it from the parent.
 */
package unnamed

internal class KeyIterator(
    private val keySet: KeySetView
) : MutableIterator<Any?> {

    /**
     * -1 means no current element, so a second remove() in a row does nothing.
     */
    var index: Int = -1

    fun setCurrentIndex(value: Int) {
        index = value
    }

    // Walks the metadata groups and yields every occupied slot, remembering its index for remove()
    private val sequenceIterator = iterator {
        val ls = keySet.parent.metadata
        val i = ls.size - 2
        if (i < 0) return@iterator
        var i1 = 0
        while (true) {
            var l = ls[i1]
            if ((l.inv() shl 7) and l and -9187201950435737472L != -9187201950435737472L) {
                // Eight slots per group, except the last group (i1 == i): there (i1 - i).inv() is
                // -1, the shift gives 1, and only 7 slots are scanned.
                val i2 = 8 - (i1 - i).inv().ushr(31)
                for (i3 in 0 until i2) {
                    if (l and 0xffL < 128L) {
                        // Slot index is group times 8 plus position, e.g. group 2, position 3
                        // gives 19.
                        val i4 = (i1 shl 3) + i3
                        setCurrentIndex(i4)
                        yield(keySet.parent.keys[i4])
                    }
                    l = l shr 8
                }
                if (i2 != 8) return@iterator
            }
            if (i1 == i) break
            i1++
        }
    }

    override fun hasNext() = sequenceIterator.hasNext()

    override fun next() = sequenceIterator.next()

    override fun remove() {
        if (index != -1) {
            keySet.parent.removeElementAt(index)
            index = -1
        }
    }
}
