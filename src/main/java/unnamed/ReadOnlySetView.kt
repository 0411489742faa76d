/*
 * Presents a ScatterSet as a read-only Set by passing size, membership and emptiness checks to it
 * and by iterating its internal arrays, so later changes to the parent show through.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.collection.ScatterSet

class ReadOnlySetView<E>(private val parent: ScatterSet<E>) : Set<E> {
    override val size: Int
        get() = parent._size

    override fun contains(element: E) = parent.contains(element)

    override fun containsAll(elements: Collection<E>): Boolean {
        if (elements.isEmpty()) return true

        for (element in elements) {
            if (!parent.contains(element)) return false
        }
        return true
    }

    override fun isEmpty() = parent.isEmpty()

    @Suppress("UNCHECKED_CAST")
    override fun iterator(): Iterator<E> = iterator {
        val elements = parent.elements
        val metadata = parent.metadata
        val lastIndex = metadata.size - 2
        if (lastIndex < 0) return@iterator

        // Walk the metadata groups; a control byte below 0x80 marks an occupied slot
        for (i in 0..lastIndex) {
            var slot = metadata[i]
            if (((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                // Each group has eight slots except the last one scanned: below lastIndex the
                // shifted term is 0, which gives 8, and at i == lastIndex it is 1, which gives 7.
                val bitCount = 8 - ((i - lastIndex).inv() ushr 31)
                for (j in 0 until bitCount) {
                    if ((slot and 0xFFL) < 0x80L) {
                        // Slot j of group i is element index i*8+j, so group 2, slot 3 is index
                        // 19.
                        yield(elements[(i shl 3) + j] as E)
                    }
                    slot = slot shr 8
                }
                if (bitCount != 8) return@iterator
            }
        }
    }
}
