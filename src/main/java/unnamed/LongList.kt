/*
 * Keeps a growable list of primitive longs in the inherited data array, where only the first size
 * slots are live. Every add or insert calls ensureCapacity first, and removals shift the tail left
 * instead of shrinking the array.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.collection.internal.throwIndexOutOfBoundsException
import androidx.collection.internal.throwIllegalArgumentException

class GrowableLongList(initialCapacity: Int = 16) : LongList2(initialCapacity) {
    fun addLong(e: Long): Boolean {
        ensureCapacity(size + 1)
        data[size++] = e
        return true
    }

    fun insertLongs(index: Int, elements: LongArray): Boolean {
        if (index < 0 || index > size) {
            throwIndexOutOfBoundsException("")
        }
        // The index is checked before this, so an invalid index throws even when there is nothing
        // to insert.
        if (elements.isEmpty()){
            return false
        }
        ensureCapacity(size + elements.size)
        val initialSize = size
        if (index != initialSize) {
            // Shifts the tail right to open a gap: with size 5, index 2 and three elements,
            // data[2..5) moves to 5..8, and the new values then fill 2..5.
            data.copyInto(data, index + elements.size, index, initialSize)
        }
        elements.copyInto(data, index)
        size += elements.size
        return true
    }

    fun clearElements() {
        size = 0
    }

    fun ensureCapacity(minCapacity: Int) {
        if (data.size < minCapacity) {
            // From 16 slots, needing 17 gives max(17, 24) = 24; at 0 or 1 slot the 1.5 factor adds
            // nothing, so minCapacity is used.
            data = data.copyOf(maxOf(minCapacity, data.size * 3 / 2)) // 1.5 times
        }
    }

    fun removeAt(index: Int): Long {
        if (index < 0 || index >= size) {
            throwIndexOutOfBoundsException("Index must be between 0 and size")
        }
        val elem = data[index]
        val initialSize = size
        if (index != initialSize - 1) {
            data.copyInto(data, index, index + 1, initialSize)
        }
        size -= 1
        return elem
    }

    fun removeRange(fromIndex: Int, toIndex: Int) {
        if (fromIndex < 0 || fromIndex > size
            || toIndex < 0 || toIndex > size) {
            throwIndexOutOfBoundsException("Index must be between 0 and size")
        }

        if (toIndex < fromIndex) {
            throwIllegalArgumentException("The end index must be < start index")
        }

        if (toIndex == fromIndex) return
        val move = size - toIndex
        if (move > 0) {
            data.copyInto(data, fromIndex, toIndex, size)
        }
        size -= (toIndex - fromIndex)
    }
}
