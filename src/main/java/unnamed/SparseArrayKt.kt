/*
 * Extends SparseArrayCompat with lookup and removal by binary search over its sorted keys. Removal
 * marks a slot with DELETED and sets garbage, then compact() shifts live entries left and shrinks
 * size. The Suppress annotation lets this code reach the library's internal members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.collection.SparseArrayCompat
import androidx.collection.internal.binarySearch

// Marker for removed slots; cleared out by compact()
val DELETED = Any()

fun SparseArrayCompat<*>.gc() = compact()

operator fun SparseArrayCompat<*>.get(key: Int): Any? {
    var index = binarySearch(keys, size, key)

    if (index >= 0) {
        val result = values[index]
        return if (result === DELETED)
            null
        else
            result
    }

    return null
}


fun SparseArrayCompat<*>.remove(key: Int) {
    val index = binarySearch(keys, size, key)
    if (index >= 0) {
        val d = values
        if (d[index] !== DELETED) {
            d[index] = DELETED
            garbage = true
        }
    }
}

fun SparseArrayCompat<*>.compact() {
    val n = size
    val ks = keys
    val vs = values
    var o = 0
    for (i in 0 until n) {
        val v = vs[i]
        if (v !== DELETED) {
            // For values [a, DELETED, b], b moves from slot 2 to slot 1 and size becomes 2.
            if (i != o) {
                ks[o] = ks[i]
                vs[o] = v
                vs[i] = null
            }
            o++
        }
    }
    garbage = false
    size = o
}
