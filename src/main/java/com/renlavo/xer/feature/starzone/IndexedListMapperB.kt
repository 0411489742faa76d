package com.renlavo.xer.feature.starzone

class IndexedListMapperB(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * index must be a valid index into items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = transform(items[index])
}
