/*
 * Keeps three prebuilt composable lambdas: a white text label with a RowScope receiver for
 * Row-based button content, and two back-arrow images that differ only in which drawable they
 * load.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource

object UserProfileComposables {
    val retryButtonLambda: @Composable RowScope.() -> Unit = {
        Text("重试", color = Color.White)
    }
    val backIconLambda: @Composable () -> Unit = {
        Image(painter = painterResource(id = AppDrawables.backArrowSecondary), contentDescription = "Back")
    }
    val secondaryBackIconLambda: @Composable () -> Unit = {
        Image(painter = painterResource(id = AppDrawables.backArrow), contentDescription = "Back")
    }
}
