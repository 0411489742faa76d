package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** What an interest bubble shows: its cover image, or its name on a coloured disc. */
enum class BubbleContentType { IMAGE, TEXT }

/** Bubble sizes of the interest selection page: diameter in dp, name size in sp. */
enum class BubbleSize(val diameter: Float, val fontSize: Float) {
    LARGE(120f, 16f),
    MEDIUM(96f, 14f),
    SMALL(76f, 12f),
}

/** The labels of the interest selection page's two buttons. */
object ButtonLabels {
    fun confirmContent(): @Composable RowScope.() -> Unit = {
        Text(text = "选好了", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    }

    fun skipContent(): @Composable RowScope.() -> Unit = {
        Text(text = "跳过", color = Color(0xFF999999), fontSize = 15.sp)
    }
}
