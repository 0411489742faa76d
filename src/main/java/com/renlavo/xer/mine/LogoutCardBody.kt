/*
 * Lays out the confirmation as a centred title, an explanatory paragraph and a row of two
 * equal-width buttons. The caller owns showLogoutDialog, and both buttons close the dialog only by
 * writing false to it. Only the confirm button then goes on to logoutAndNavigate, with the same
 * view model and nav controller it was given.
 */
package com.renlavo.xer.mine

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.renlavo.xer.mine.SettingsScreenBody.logoutAndNavigate
import com.renlavo.xer.ui.MineViewModel

/**
 * Body of the account-deletion dialog: what deletion means, "取消" closes the dialog, "确认注销"
 * closes it and leaves the account the way the settings page's logout does (the API has no
 * deletion call of its own: the token and the stored user are cleared and MINE opens logged out).
 */
@Composable
fun LogoutCardBody(viewModel: MineViewModel, navController: NavController, showLogoutDialog: MutableState<Boolean>) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "注销当前账号", fontSize = 17.sp, fontWeight = FontWeight.Bold, color = Color(0xFF222222))
        Spacer(modifier = Modifier.height(12.dp))
        // TextAlign.Center keeps each wrapped line of the warning centred. The Column's horizontal
        // alignment only centres the Text box itself.
        Text(
            text = "注销后，当前账号将退出登录，账号下的信息将无法在本设备查看。确定要注销吗？",
            fontSize = 14.sp,
            color = Color(0xFF666666),
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(20.dp))
        // weight(1f) on both buttons splits the row's width equally between them, after the 12dp
        // spacer takes its share.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
            OutlinedButton(
                modifier = Modifier.weight(1f),
                onClick = { showLogoutDialog.value = false }
            ) { Text("取消", color = Color(0xFF666666)) }
            Spacer(modifier = Modifier.width(12.dp))
            // The flag is cleared first, so the dialog is asked to close before logoutAndNavigate
            // runs, whatever that call then does. The red container colour marks this as the
            // destructive choice next to the outlined cancel button.
            Button(
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF3B30)),
                onClick = {
                    showLogoutDialog.value = false
                    logoutAndNavigate(viewModel, navController)
                }
            ) { Text("确认注销", color = Color.White) }
        }
    }
}
