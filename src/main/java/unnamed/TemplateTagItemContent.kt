/*
 * Builds list item content that draws a TemplateTagChip for the tag at the given index, with an
 * empty label when tag is null. A chip is selected only when its index equals selectedTmplTag, and
 * a click passes the index, not the tag, to onTagSelected.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.renlavo.xer.data.model.TemplateTag

private fun templateTagItemContentLambda(
    tmplTags: List<TemplateTag>,
    selectedTmplTag: Int,
    onTagSelected: (Int) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { idx ->
                                                TemplateTagChip(
                                                    text = tmplTags[idx].tag ?: "",
                                                    selected = selectedTmplTag == idx,
                                                    onClick = { onTagSelected(idx) }
                                                )
                                            }
