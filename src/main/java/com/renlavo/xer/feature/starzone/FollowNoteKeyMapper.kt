/*
 * Maps an index to keyOf applied to the list element at that index.
 */
package com.renlavo.xer.feature.starzone

class FollowNoteKeyMapper(
    private val keyOf: (Any) -> Any,
    private val list: List<Any>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any {
        return keyOf(list[index])
    }
}
