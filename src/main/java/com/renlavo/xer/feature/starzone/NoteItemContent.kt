/*
 * Draws one staggered-grid cell: it takes the note at the given index and shows it with
 * NoteFeedItem. The open and like handlers are built from the constructor's callbacks and held
 * across recompositions.
 */
package com.renlavo.xer.feature.starzone

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.renlavo.xer.data.model.SearchNote

class NoteItemContent(
    private val items: List<SearchNote>,
    private val videoIds: IntArray?,
    private val videoCovers: ArrayList<Any?>?,
    private val onOpen: (Int?, IntArray?, ArrayList<Any?>?) -> Unit,
    private val onLike: (Int?, Boolean) -> Unit
) : @Composable (LazyStaggeredGridItemScope, Int) -> Unit {
    
    @Composable
    override fun invoke(scope: LazyStaggeredGridItemScope, index: Int) {
        val note = items[index]
        NoteFeedItem(
            note = note,
            onOpen = remember(note, videoIds, videoCovers, onOpen) {
                NoteOpenAction(
                    note = note,
                    videoIds = videoIds,
                    videoCovers = videoCovers,
                    onOpen = onOpen
                )
            },
            onLike = remember(onLike, note) { NoteLikeAction(onLike = onLike, note = note) }
        )
    }
}
