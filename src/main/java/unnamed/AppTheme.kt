/*
 * Supplies reusable composable lambdas for the personalization settings top bar: a centered bold
 * black title, a back icon drawn from AppDrawables.ic_back, and a fixed 48 dp spacer for use
 * inside a Row. Each lambda is a property of a singleton object, so it is created once and every
 * caller receives that same instance.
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

/**
 * 个性化设置界面的可组合 Lambda 实例
 */
object AppTheme {
    // 公共实例：标准标题
    val titleLambda: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The surrounding Box fills the full width, so the title is centered across the whole
            // bar rather than only within its own text width.
            Text(
                text = "个性化设置",
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    // 公共实例：标准返回图标
    val backIconLambda: @Composable () -> Unit = {
        Image(
            painter = painterResource(id = AppDrawables.ic_back),
            contentDescription = "返回"
        )
    }

    // 公共实例：顶部栏占位符
    val topBarSpacerLambda: @Composable RowScope.() -> Unit = {
        Spacer(modifier = Modifier.width(48.dp))
    }
}
