package com.renlavo.xer.feature.starzone

class IndexedListMapperC(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An out-of-range index throws before transform runs.
     */
    override fun invoke(index: Int): Any? = transform(items[index])
}
