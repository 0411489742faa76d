/*
 * Factory helpers for androidx scatter sets: one shared empty set, a fresh mutable set, and a set
 * filled with two elements.
 */
package unnamed

import androidx.collection.ScatterSet
import androidx.collection.MutableScatterSet

object ScatterSets {
    private val EMPTY = MutableScatterSet<Any?>(0)

    fun <E> emptyScatterSet(): ScatterSet<E> {
        // The same instance is returned for every element type E.
        return EMPTY as ScatterSet<E>
    }

    fun <E> newScatterSet(): MutableScatterSet<E> {
        return MutableScatterSet()
    }

    /**
     * If the two elements are equal, the returned set holds just one entry.
     */
    fun <E> scatterSetOf(element1: E, element2: E): MutableScatterSet<E> {
        val set = MutableScatterSet<E>(2)
        set.add(element1)
        set.add(element2)
        return set
    }
}
