package unnamed

/**
 * Maps index i to transform(items[i]). An out-of-range index throws.
 */
class IndexedItemMapper(private val transform: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> { fun getItem(i: Int): Any? {
        val item = items.get(i)
        return transform.invoke(item)
    }
 override fun invoke(p1: Int): Any? = getItem(p1) }
