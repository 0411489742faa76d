/*
 * Holds longs in a backing array whose first size slots are live, with bounds-checked reads and
 * content-based equality, hashing and string output. Subclasses of this sealed class own growth
 * and writes; the suppression unlocks androidx internal helpers.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.collection.internal.EMPTY_LONGS
import androidx.collection.internal.throwIndexOutOfBoundsException

sealed class LongList2(initialCapacity: Int) {
    @JvmField
    var size: Int = 0

    @JvmField
    var data: LongArray = if (initialCapacity == 0) EMPTY_LONGS else LongArray(initialCapacity)

    /**
     * Returns the `Long` element at the given [index]; an [index] outside `0 until size`
     * is reported before the array is read.
     */
    public fun getElement(index: Int): Long {
        // Checked against size, not data.size, because slots past size are spare capacity.
        if (index < 0 || index >= size) {
            throwIndexOutOfBoundsException("Index must be between 0 and size")
        }
        return data[index]
    }

    public fun joinToString(
        separator: CharSequence = ", ",
        prefix: CharSequence = "",
        postfix: CharSequence = "",
        limit: Int = -1,
        truncated: CharSequence = "..."
    ): String = buildString {
        append(prefix)
        // Local copies avoid repeated field reads inside the loop.
        val array = data
        val size = size
        for (index in 0 until size) {
            val element = array[index]
            // The default limit of -1 never matches an index, so nothing is truncated; with [1, 2,
            // 3] and limit 2 the output is "1, 2..." and the early return skips the postfix.
            if (index == limit) {
                append(truncated)
                return@buildString
            }
            if (index != 0) append(separator)
            append(element)
        }
        append(postfix)
    }

    override fun equals(other: Any?): Boolean {
        // Any LongList2 subclass with the same live contents is equal; capacity beyond size is
        // ignored.
        if (other !is LongList2 || other.size != size) return false
        val content = data
        val otherContent = other.data
        for (i in 0 until size) {
            if (content[i] != otherContent[i]) {
                return false
            }
        }
        return true
    }

    override fun hashCode(): Int {
        var result = 0
        // Summing makes the result independent of element order, while equal lists still hash
        // equally.
        repeat(size) { i ->
            result += 31 * data[i].hashCode()
        }
        return result
    }

    override fun toString(): String = joinToString(prefix = "[", postfix = "]")
}
