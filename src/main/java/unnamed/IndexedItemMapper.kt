package unnamed

internal class IndexedItemMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Reads items first, so an out-of-range index throws before transform runs.
     */
    override operator fun invoke(index: Int): Any? = transform(items[index])
}
