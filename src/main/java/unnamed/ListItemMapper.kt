/*
 * Turns a list into an index-to-value function: invoking it with an index reads that item and
 * returns the transformed value.
 */
package unnamed

class ListItemMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? { fun getItem(i: Int): Any? {
        val item = items[i]
        return transform(item)
    }
 override fun invoke(p1: Int): Any? = getItem(p1) }
