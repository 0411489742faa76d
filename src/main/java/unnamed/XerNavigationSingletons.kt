package unnamed

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/**
 * 导航单例
 * 用于在导航中重用 Composable lambda，避免重复创建闭包
 */
object XerNavigationSingletons {
    /**
     * 商城页面的导航内容
     */
    val mallScreenContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        MallScreen()
    }
}
