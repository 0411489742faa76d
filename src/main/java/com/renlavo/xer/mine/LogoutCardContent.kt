/*
 * Wraps the account-deletion dialog content in a white card with 12dp rounded corners. The card
 * fills the dialog width less 6dp on each side.
 */
package com.renlavo.xer.mine

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renlavo.xer.ui.MineViewModel

object LogoutCardContent {
    @Composable
    operator fun invoke(viewModel: MineViewModel, navController: NavController, showLogoutDialog: MutableState<Boolean>) {
        val shape = RoundedCornerShape(12.dp)
        val cardColors = CardDefaults.cardColors(containerColor = Color.White)
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 6.dp),
            shape = shape,
            colors = cardColors
        ) {
            // LogoutCardBody receives the view model, the NavController and the same MutableState
            // that SettingsScreen reads to decide whether this dialog is shown.
            LogoutCardBody(viewModel, navController, showLogoutDialog)
        }
    }
}
