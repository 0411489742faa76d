/*
 * Emits two settings rows into the caller's ColumnScope, and each click sends the NavController to
 * a fixed AppRoute: account security or notification settings. Invoke is a ColumnScope extension
 * declared inside the object, so callers enter it with with(AccountGroupContent).
 */
package com.renlavo.xer.mine

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import unnamed.AppRoute

object AccountGroupContent {
    private fun NavController.openAccountSecurity() {
        navigate(AppRoute.ACCOUNT_SECURITY.route)
    }

    private fun NavController.openNotificationSettings() {
        navigate(AppRoute.NOTIFICATION_SETTINGS.route)
    }

    @Composable
    operator fun ColumnScope.invoke(navController: NavController) {
        SettingsItem(
            title = "账号与安全",
            onClick = { navController.openAccountSecurity() },
        )
        SettingsItem(
            title = "通知设置",
            onClick = { navController.openNotificationSettings() },
        )
    }
}
