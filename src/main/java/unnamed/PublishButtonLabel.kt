/*
 * Row content that draws the fixed publish label in white at 16sp.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

val publishLabelLambda: @Composable (RowScope.() -> Unit) = {
    Text(
        "发布作品",
        color = Color.White,
        fontSize = 16.sp
    )
}
