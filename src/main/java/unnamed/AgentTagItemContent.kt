/*
 * Draws one chip in a lazy tag row. The tag at the given index is shown as centred text in a
 * rounded, bordered white box, with its border and text in the highlight colour when the index
 * equals selectedIndex. A click passes the chip's index, not the tag, to onTagClick through a
 * TagClickAction, so the caller decides the new selection.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renlavo.xer.data.model.AgentTag

/**
 * 标签列表中单个标签项的内容，选中项以高亮颜色显示。
 */
internal class AgentTagItemContent(
    private val tags: List<AgentTag>,
    private val selectedIndex: Int,
    private val minWidth: Dp,
    private val height: Dp,
    private val cornerRadius: Dp,
    private val onTagClick: (Int) -> Unit,
    private val textScale: Float
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // At most one chip is highlighted, since each index is compared to the single
        // selectedIndex; a value such as -1 highlights none.
        val selected = index == selectedIndex
        val tag = tags[index]
        val borderColor = if (selected) Color(0xFFFF7D91) else Color(0xFFCCCCCC)
        val shape = RoundedCornerShape(cornerRadius)
        Box(
            modifier = Modifier
                .defaultMinSize(minWidth = minWidth)
                .height(height)
                .border(width = 0.8.dp, color = borderColor, shape = shape)
                .background(color = Color.White, shape = shape)
                .clip(shape = shape)
                .clickable(onClick = TagClickAction(onTagClick, index)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = tag.tag,
                modifier = Modifier.padding(horizontal = (12 * textScale).dp),
                color = if (selected) Color(0xFFFF7D91) else Color(0xFF1A1A1A),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.sp,
                lineHeight = 14.sp
            )
        }
    }
}
