package com.renlavo.xer.feature.starzone

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.renlavo.xer.data.model.SearchNote

class NoteItemContent(
    private val items: List<SearchNote>,
    private val positions: IntArray,
    private val visited: ArrayList<String>,
    private val onOpen: (String, Int, IntArray) -> Unit,
    private val onLike: (String, Boolean) -> Unit
) : @Composable (LazyStaggeredGridItemScope, Int) -> Unit {
    
    /**
     * Gives each grid cell stable action objects across recompositions.
     */
    @Composable
    override fun invoke(scope: LazyStaggeredGridItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val note = items[index]
        NoteFeedItem(
            note = note,
            onOpen = remember(note, positions, visited, onOpen) {
                NoteOpenAction(
                    note = note,
                    positions = positions,
                    visited = visited,
                    onOpen = onOpen
                )
            },
            onLike = remember(onLike, note) { NoteLikeAction(onLike = onLike, note = note) }
        )
    }
}
