/*
 * Returns transform applied to the element of items at index.
 */
package unnamed

class IndexedListMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = transform(items[index])
}
