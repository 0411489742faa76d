package com.renlavo.xer.feature.starzone

class IndexedListMapperB(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * p1 must be a valid index into items, or the lookup throws.
     */
    override fun invoke(p1: Int): Any? = transform(items[p1])
}
