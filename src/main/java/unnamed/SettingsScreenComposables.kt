/*
 * Holds reusable composable slots for a settings screen's top bar: a centered, bold, black 18sp
 * title reading 设置 ("Settings"), a back icon whose accessibility description is 返回 ("Back"), and a
 * fixed 48dp spacer.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object SettingsScreenComposables {
    val titleLambda: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Text(
                text = "设置",
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }

    val backIconLambda: @Composable () -> Unit = {
        Image(painter = painterResource(ImageResources.ic_back), contentDescription = "返回")
    }

    /**
     * Declared as a RowScope extension, so it can only be placed in a Row-based slot.
     */
    val topBarSpacerLambda: @Composable RowScope.() -> Unit = {
        Spacer(modifier = Modifier.width(48.dp))
    }
}
