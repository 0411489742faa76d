/*
 * Turns a key function that takes both index and item into a lookup by index alone, passing along
 * the item at that index, which must be in range.
 */
package com.renlavo.xer.feature.starzone

class IndexedItemKeyProvider(
    private val keyOf: (index: Int, item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return keyOf(index, items[index])
    }
}
