/*
 * Holds composable lambdas created once in an object, so the same instances can be passed as slot
 * content each time: an empty filler, a back image and a white done label.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.sp

internal object EditProfileSingletons {
    // Renders nothing.
    val emptyContent: @Composable () -> Unit = {}

    val backIcon: @Composable () -> Unit = { Image(painterResource(AppDrawables.ic_back), contentDescription = "返回") }

    /**
     * The RowScope receiver lets this lambda fill row-shaped slots such as a button's content.
     */
    val doneLabel: @Composable RowScope.() -> Unit = { Text("完成", color = Color.White, fontSize = 16.sp) }
}
