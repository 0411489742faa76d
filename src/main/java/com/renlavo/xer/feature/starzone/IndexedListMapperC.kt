package com.renlavo.xer.feature.starzone

class IndexedListMapperC(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An out-of-range p1 throws before transform runs.
     */
    override fun invoke(p1: Int): Any? = transform(items[p1])
}
