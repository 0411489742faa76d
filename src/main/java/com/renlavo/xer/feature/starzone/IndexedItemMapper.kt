/*
 * Binds a list and a transform into one index-to-result function.
 */
package com.renlavo.xer.feature.starzone

// 按下标取出列表元素，再交给 transform 映射
class IndexedItemMapper<T, R>(
    private val transform: (T) -> R,
    private val items: List<T>
) : (Int) -> R {
    /**
     * An index outside items throws before transform runs.
     */
    fun mapItem(index: Int): R = transform(items[index])
    override fun invoke(index: Int) = mapItem(index)
}
