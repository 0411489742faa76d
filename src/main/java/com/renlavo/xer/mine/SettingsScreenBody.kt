/*
 * Holds helpers for SettingsScreen: extensions that read and write the dialog's Boolean state, and
 * a logout action that passes the navigation step to viewModel.logout as its callback.
 */
package com.renlavo.xer.mine

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.renlavo.xer.ui.MineViewModel
import unnamed.AppRoute

object SettingsScreenBody {
    fun MutableState<Boolean>.updateDialogState(value: Boolean) {
        this.value = value
    }

    fun MutableState<Boolean>.readDialogState(): Boolean = this.value

    fun MutableState<Boolean>.dismissLogoutDialog() = Unit

    fun logoutAndNavigate(viewModel: MineViewModel, navController: NavController) {
        // popUpTo(0) with inclusive drops the existing back stack before MINE is pushed, so back
        // does not return to settings.
        viewModel.logout {
            navController.navigate(AppRoute.MINE.route) {
                popUpTo(0) {
                    inclusive = true
                }
            }
        }
    }
}
