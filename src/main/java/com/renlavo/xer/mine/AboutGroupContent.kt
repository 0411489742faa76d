/*
 * Emits two settings rows into the caller's ColumnScope. One opens a web page in a separate
 * activity through WebViewActivity.start, which is why invoke needs a Context. The other moves the
 * NavController to the contact-service route.
 */
package com.renlavo.xer.mine

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import unnamed.AppRoute

object AboutGroupContent {
    private fun Context.openAboutPage() {
        WebViewActivity.start(
            context = this,
            title = "关于青禾",
            url = "https://app.example/#/package-my/pages/about/about"
        )
    }

    private fun NavController.openContactService() {
        navigate(AppRoute.CONTACT_SERVICE.route)
    }

    @Composable
    operator fun ColumnScope.invoke(context: Context, navController: NavController) {
        SettingsItem(
            title = "关于青禾",
            onClick = { context.openAboutPage() }
        )
        SettingsItem(
            title = "帮助与客服",
            onClick = { navController.openContactService() }
        )
    }
}
