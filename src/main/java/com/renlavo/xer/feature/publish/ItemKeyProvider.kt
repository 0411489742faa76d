package com.renlavo.xer.feature.publish

import unnamed.ImageItem

/**
 * An index out of range throws before null is returned.
 */
internal fun ItemKeyProvider(
    items: List<ImageItem>,
): (Int) -> Any? = {
    // The item is looked up, but no value is provided for it.
    items[it]
    null
}
