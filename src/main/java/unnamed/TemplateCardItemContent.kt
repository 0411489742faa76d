/*
 * Builds grid item content that draws a TemplateCard for the template at the given index. Clicking
 * the card passes that template to onTemplateClick, since the template is captured when the item
 * is composed.
 */
package unnamed

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.renlavo.xer.data.model.Template

private fun templateCardItemContentLambda(
    templates: List<Template>,
    onTemplateClick: (Template) -> Unit
): @Composable LazyGridItemScope.(Int) -> Unit = { idx ->
                                    val template = templates[idx]
                                    TemplateCard(
                                        template = template,
                                        onClick = { onTemplateClick(template) }
                                    )
                                }
