/*
 * Holds two prebuilt composable lambdas, a back-arrow image and a white 16 sp label, as object
 * fields so callers reuse the same instances as slot content.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.sp

object AddResidentScreenComposables {
    val backIconLambda: @Composable () -> Unit = {
        Image(painter = painterResource(id = AppDrawables.backArrow), contentDescription = "Back")
    }
    /**
     * The RowScope receiver lets it be passed straight into a Row-based slot such as a button's
     * content.
     */
    val confirmButtonLambda: @Composable RowScope.() -> Unit = {
        Text("确定", color = Color.White, fontSize = 16.sp)
    }
}
