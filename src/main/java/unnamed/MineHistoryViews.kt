package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** List footers of the history grid (the same rows as MineHistorySingletons.LOADING / EMPTY). */
object LoadingView {
    /** A 24dp spinner centred in a 60dp row, shown while the next page loads. */
    @Composable
    fun LoadingCompact(modifier: Modifier = Modifier) {
        Box(modifier = modifier.height(60.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = Color(0xFFFF6B35),
                strokeWidth = 2.dp
            )
        }
    }
}

/** The "nothing more" row at the end of a fully loaded list. */
@Composable
fun ListEndView(modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxWidth().height(60.dp), contentAlignment = Alignment.Center) {
        Text(text = "没有更多了", color = Color(0xFF999999), fontSize = 12.sp)
    }
}
