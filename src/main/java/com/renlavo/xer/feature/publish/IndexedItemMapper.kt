/*
 * Wraps a list as an index-to-value function that applies transform on every lookup.
 */
package com.renlavo.xer.feature.publish

class IndexedItemMapper<T, R>(
    private val transform: (T) -> R,
    private val items: List<T>,
) : (Int) -> R {
    fun getItem(index: Int): R = transform(items[index])

    override fun invoke(index: Int): R = getItem(index)
}
