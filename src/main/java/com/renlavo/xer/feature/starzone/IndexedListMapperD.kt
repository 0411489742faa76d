/*
 * Returns transform applied to items at the given index; invalid indices throw.
 */
package com.renlavo.xer.feature.starzone

class IndexedListMapperD(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = transform(items[index])
}
