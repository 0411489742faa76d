/*
 * Maps an index to contentOf applied to the list element at that index.
 */
package com.renlavo.xer.feature.starzone

class FollowNoteContentMapper(
    private val contentOf: (Any) -> Any,
    private val list: List<Any>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any {
        return contentOf(list[index])
    }
}
