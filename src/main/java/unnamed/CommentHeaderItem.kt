/*
 * Renders the header of a comment list: a bold label showing the formatted comment count, then a
 * thin light divider beneath it.
 */
package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class CommentHeaderItem(
    private val count: Int
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The count goes through formatCount before it is placed inside the label's full-width
        // parentheses.
        Text(
            text = "评论（${count.formatCount()}）",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            color = Color(0xFF333333),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        // scope is never used, so the text and divider are laid out by whatever contains this
        // item.
        HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFF5F5F5))
    }
}
