/*
 * Renders one post cell of a staggered grid by index and turns a tap into onNoteClick with the
 * note's id and publish type.
 */
package unnamed

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.renlavo.xer.data.model.SearchNote

// 搜索帖子网格项渲染器：按下标取出 SearchNote 并渲染 SearchPostItem
class SearchPostItemRenderer(
    private val notes: List<SearchNote>,
    private val onNoteClick: (Int, Int) -> Unit
) : @Composable (LazyStaggeredGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyStaggeredGridItemScope, index: Int) {
        val note = notes[index]
        // The click lambda reads notes[index] again when it fires and passes noteId first, then
        // publishType.
        SearchPostItem(note = note, onClick = { onNoteClick(notes[index].noteId, notes[index].publishType) })
    }
}
