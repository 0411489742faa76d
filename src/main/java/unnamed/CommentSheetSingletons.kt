/*
 * Supplies two fixed composable item bodies for a lazy list: a centred loading indicator and a
 * centred grey caption. Each body is built once in a private val, and a public getter hands it
 * out. Every read of LOADING or END therefore returns the same lambda instance.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object CommentSheetSingletons {
    val LOADING: @Composable LazyItemScope.() -> Unit
        get() = commentSheetLoadingLambda

    /**
     * The Box fills the row width and adds 16dp padding, so Alignment.Center places the indicator
     * in the middle of the row instead of at its start edge.
     */
    private val commentSheetLoadingLambda: @Composable LazyItemScope.() -> Unit = @Composable {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            TikTokLoadingIndicator()
        }
    }

    val END: @Composable LazyItemScope.() -> Unit
        get() = commentSheetEndLambda

    private val commentSheetEndLambda: @Composable LazyItemScope.() -> Unit = @Composable {
        // fillMaxWidth together with TextAlign.Center centres the caption across the whole row;
        // 0xFF999999 is an opaque mid grey.
        Text(
            text = "已经到底了~",
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            color = Color(0xFF999999),
            fontSize = 13.sp,
            textAlign = TextAlign.Center
        )
    }
}
