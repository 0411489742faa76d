/*
 * Indexes the list, so bad indices throw, but always returns null.
 */
package unnamed

private fun listItemLookupLambda(items: List<*>): (Int) -> Any? = { idx ->
    items[idx]
    null
}
