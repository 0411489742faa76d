/*
 * Reads items[index], so a bad index throws, then always returns null.
 */
package unnamed

internal class IndexedListAccessor(private val items: List<Any?>) : (Int) -> Any? {
    // 只读取对应项，结果恒为 null
    override operator fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
