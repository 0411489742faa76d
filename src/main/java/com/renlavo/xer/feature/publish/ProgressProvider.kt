/*
 * Reads the item's progress clamped to 0..1, so 1.4 gives 1 and -0.2 gives 0.
 */
package com.renlavo.xer.feature.publish

import unnamed.ImageItem
import kotlin.ranges.coerceIn

internal fun ProgressProvider(
    item: ImageItem,
): () -> Float = {
    item.progress.coerceIn(0f, 1f)
}
