package unnamed

internal open class ReadOnlyIndexSet(val parent: ScatterSetBase) : Set<Any?> {
    override val size: Int get() = parent.size
    override fun isEmpty(): Boolean = parent.isEmpty()
    override fun contains(element: Any?): Boolean = parent.contains(element)
    override fun containsAll(elements: Collection<Any?>): Boolean = elements.all {
        parent.contains(it)
    }

    override fun iterator(): Iterator<Any?> = iterator {
        val keys = parent.keys
        val metadata = parent.metadata
        // Groups run from 0 to metadata.size - 2, so the final metadata word is never read.
        val lastIndex = metadata.size - 2
        for (i in 0..lastIndex) {
            var slot = metadata[i]
            if ((slot and (slot.inv() shl 7) and -0x7f7f7f7f7f7f7f80L) == -0x7f7f7f7f7f7f7f80L) { // all empty or deleted
                continue
            }
            // 8 slots per group, one fewer in the last group
            val bitCount = 8 - ((i - lastIndex).inv() ushr 31)
            for (j in 0 until bitCount) {
                // A slot byte below 0x80, with its high bit clear, marks a full slot.
                if ((slot and 0xFFL) < 0x80L) { // slot is full
                    // Group i, slot j maps to key index i*8 + j, e.g. i=2, j=3 gives 19.
                    yield(keys[(i shl 3) + j])
                }
                // Shifting by 8 brings the next slot's byte into the low bits.
                slot = slot shr 8
            }
            // short-circuit if this was not full capacity
            if (bitCount != 8)
                return@iterator
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        // Requires the exact same class, so a subclass instance never equals a base instance.
        if (this::class != other::class) return false

        other as ReadOnlyIndexSet

        return parent == other.parent
    }

    override fun hashCode(): Int = parent.hashCode()

    override fun toString(): String = parent.toString()
}
