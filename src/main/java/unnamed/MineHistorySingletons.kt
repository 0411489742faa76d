/*
 * Supplies two fixed composable cell bodies for a lazy grid: a small progress spinner and a short
 * grey caption. Both sit centred in a Box that fills the cell width and is 60dp high, so either
 * one takes up the same slot height. Each lambda is created once in a private val, and a getter
 * exposes that same instance on every read.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object MineHistorySingletons {
    val LOADING: @Composable LazyGridItemScope.() -> Unit
        get() = mineHistoryLoadingLambda

    private val mineHistoryLoadingLambda: @Composable LazyGridItemScope.() -> Unit = @Composable {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp),
            contentAlignment = Alignment.Center
        ) {
            // A 24dp spinner with a 2dp stroke fits well inside the 60dp-high Box; 0xFFFF6B35 is
            // an opaque orange in ARGB.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = Color(0xFFFF6B35),
                strokeWidth = 2.dp
            )
        }
    }
    val EMPTY: @Composable LazyGridItemScope.() -> Unit
        get() = mineHistoryEmptyLambda

    private val mineHistoryEmptyLambda: @Composable LazyGridItemScope.() -> Unit = @Composable {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp),
            contentAlignment = Alignment.Center
        ) {
            // The caption is not given a width, so the Box's Alignment.Center is what centres it
            // within the cell.
            Text(
                text = "没有更多了",
                color = Color(0xFF999999),
                fontSize = 12.sp
            )
        }
    }
}
