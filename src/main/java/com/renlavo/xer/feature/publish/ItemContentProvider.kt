/*
 * Maps a list index to content built from that index and its item.
 */
package com.renlavo.xer.feature.publish

import unnamed.ImageItem

internal fun ItemContentProvider(
    items: List<ImageItem>,
    content: (Int, ImageItem) -> Any,
): (Int) -> Any? = ItemContentProvider@ { index ->
    content(index, items[index])
}
