/*
 * Emits five legal-document rows into the caller's ColumnScope in a fixed order. Each click builds
 * a route string with buildWebviewRoute from a page title and a URL and navigates to it. The
 * documents therefore open inside the navigation graph, not in a separate activity as the about
 * page does. The private helpers are NavController extensions, so the click lambdas only capture
 * the controller.
 */
package com.renlavo.xer.mine

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import unnamed.buildWebviewRoute

object AgreementGroupContent {
    /**
     * The page title goes to buildWebviewRoute together with the URL. The row label in invoke is a
     * separate literal, so editing one leaves the other unchanged.
     */
    private fun NavController.openUserAgreement() {
        navigate(
            buildWebviewRoute(
                title = "平台服务协议",
                url = "https://terms.example/#/pages/serviceAgreement/serviceAgreement"
            )
        )
    }

    private fun NavController.openPrivacyPolicy() {
        navigate(
            buildWebviewRoute(
                title = "隐私保护协议",
                url = "https://terms.example/#/pages/privacyAgreement/privacyAgreement"
            )
        )
    }

    private fun NavController.openDisclaimer() {
        navigate(
            buildWebviewRoute(
                title = "免责声明",
                url = "https://terms.example/#/pages/disclaimers/disclaimers"
            )
        )
    }

    private fun NavController.openIntellectualProperty() {
        navigate(
            buildWebviewRoute(
                title = "知识产权声明",
                url = "https://terms.example/#/pages/intellectualPropertyStatement/intellectualPropertyStatement"
            )
        )
    }

    private fun NavController.openMembershipAgreement() {
        navigate(
            buildWebviewRoute(
                title = "青禾会员权益卡会员服务协议",
                url = "https://terms.example/#/pages/membershipServiceAgreement/membershipServiceAgreement"
            )
        )
    }

    @Composable
    operator fun ColumnScope.invoke(navController: NavController) {
        SettingsItem(
            title = "平台服务协议",
            onClick = { navController.openUserAgreement() }
        )
        SettingsItem(
            title = "隐私保护协议",
            onClick = { navController.openPrivacyPolicy() }
        )
        SettingsItem(
            title = "免责声明",
            onClick = { navController.openDisclaimer() }
        )
        SettingsItem(
            title = "知识产权声明",
            onClick = { navController.openIntellectualProperty() }
        )
        SettingsItem(
            title = "青禾会员服务协议",
            onClick = { navController.openMembershipAgreement() }
        )
    }
}
