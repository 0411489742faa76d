/*
 * Builds the settings page's white TopAppBar. The title and trailing actions come from shared
 * lambdas in SettingsScreenComposables, and the navigation icon is BackIconContent bound to the
 * same NavController.
 */
package com.renlavo.xer.mine

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController
import unnamed.SettingsScreenComposables

object TopBarContent {
    /**
     * The opt-in is required because TopAppBar is marked experimental in Material 3.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(navController: NavController) {
        TopAppBar(
            title = SettingsScreenComposables.titleLambda,
            navigationIcon = { BackIconContent(navController) },
            actions = SettingsScreenComposables.topBarSpacerLambda,
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.White,
            )
        )
    }
}
