/*
 * Holds one shared composable lambda that draws a fixed text label inside a button row.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ImageEditSingletons {
    val uploadButtonLabel: @Composable RowScope.() -> Unit = {
        Text("上传")
    }
}
