/*
 * Emits two settings rows into the caller's ColumnScope, one navigating to the
 * personalized-settings route and one to the service-qualifications route. As in the other group
 * objects, invoke is a member extension of ColumnScope, so callers enter it with
 * with(PersonalGroupContent).
 */
package com.renlavo.xer.mine

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import unnamed.AppRoute

object PersonalGroupContent {
    private fun NavController.openPersonalizedSettings() {
        navigate(AppRoute.PERSONALIZED_SETTINGS.route)
    }

    private fun NavController.openServiceQualifications() {
        navigate(AppRoute.SERVICE_QUALIFICATIONS.route)
    }

    @Composable
    operator fun ColumnScope.invoke(navController: NavController) {
        SettingsItem(
            title = "个性化选项设置",
            onClick = { navController.openPersonalizedSettings() }
        )
        SettingsItem(
            title = "服务资质",
            onClick = { navController.openServiceQualifications() }
        )
    }
}
