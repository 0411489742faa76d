/*
 * Reads the item at the index, then yields null for every index in range.
 */
package com.renlavo.xer.feature.starzone

class NullItemKeyProvider(
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // 确保索引有效
        return items[index]?.let { null } // 返回null
    }
}
