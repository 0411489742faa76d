/*
 * Orders partner messages newest first by createTime. A missing createTime counts as 0, so those
 * items sort after any positive time.
 */
package com.renlavo.xer.feature.video

import com.renlavo.xer.data.model.PartnerMessageItem

class PartnerMessageTimeComparator : Comparator<PartnerMessageItem> {
    override fun compare(left: PartnerMessageItem, right: PartnerMessageItem): Int {
        return compareValues(right.createTime ?: 0L, left.createTime ?: 0L)
    }
}
