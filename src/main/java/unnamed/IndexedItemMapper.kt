/*
 * Turns a list into an index-to-value function that applies transform to the item; getItem and
 * invoke compute the same result.
 */
package unnamed

internal class IndexedItemMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    fun getItem(i: Int): Any? {
        val item = items.get(i)
        return transform.invoke(item)
    }

    override operator fun invoke(index: Int): Any? = transform(items[index])
}
