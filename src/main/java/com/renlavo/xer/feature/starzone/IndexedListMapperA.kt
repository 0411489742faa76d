package com.renlavo.xer.feature.starzone

/** 将列表下标映射为 transform(items[index])。 */
class IndexedListMapperA(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException unless 0 <= index < items.size.
     */
    override fun invoke(index: Int): Any? = transform(items[index])
}
