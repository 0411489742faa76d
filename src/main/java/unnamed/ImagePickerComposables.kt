/*
 * Holds two reusable Compose lambdas: a Text for a button's row content, and a black filled
 * back-arrow Icon with a content description.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object ImagePickerComposables {
    val buttonContentLambda: @Composable RowScope.() -> Unit = {
        Text("授予权限")
    }
    
    val backIconLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.ArrowBack, "返回", tint = Color.Black)
    }
}
