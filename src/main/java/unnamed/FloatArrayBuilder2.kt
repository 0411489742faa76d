/*
 * Extends the FloatList base with appending by writing straight into its inherited backing array
 * and size counter; the suppressions allow reaching those internal members and subclassing from
 * another module.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "SEALED_INHERITOR_IN_DIFFERENT_MODULE", "SEALED_INHERITOR_IN_DIFFERENT_PACKAGE")

package unnamed

import androidx.collection.FloatList

internal class FloatArrayBuilder2(initialCapacity: Int) : FloatList(initialCapacity) {

    fun add(element: Float): Boolean {
        // Growing first keeps the write at index _size inside the array.
        ensureCapacity(size + 1)
        super.content[super._size] = element
        super._size += 1
        return true
    }

    fun ensureCapacity(requiredCapacity: Int) {
        if (super.content.size < requiredCapacity) {
            // Grows by half or to the requirement, whichever is larger; e.g. capacity 4 needing 5
            // becomes max(5, 6) = 6.
            super.content = super.content.copyOf(maxOf(requiredCapacity, super.content.size * 3 / 2))
        }
    }
}
