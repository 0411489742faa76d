/*
 * Callable that takes an index into items.
 */
package com.renlavo.xer.feature.video

// 列表项内容类型：按索引取项，始终返回 null
class ListItemAccessor(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An out-of-range index throws here, before null is returned.
        items[index]
        return null
    }
}
