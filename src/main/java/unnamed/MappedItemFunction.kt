/*
 * Builds an index lookup that applies mappedItem to the element there.
 */
package unnamed

private fun mappedItemFun(mappedItem: (Any?) -> Any?, items: List<*>): (Int) -> Any? = { idx -> mappedItem(items[idx]) }
