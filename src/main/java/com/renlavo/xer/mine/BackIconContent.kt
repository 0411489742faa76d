/*
 * Draws the top bar's back button. Its content is the shared icon lambda from
 * SettingsScreenComposables, and a tap calls navigateUp on the NavController.
 */
package com.renlavo.xer.mine

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import unnamed.SettingsScreenComposables

object BackIconContent {
    @Composable
    operator fun invoke(navController: NavController) {
        IconButton(
            onClick = { navController.navigateUp() },
            content = SettingsScreenComposables.backIconLambda
        )
    }
}
