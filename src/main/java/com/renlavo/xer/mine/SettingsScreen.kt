/*
 * Builds the settings page. SettingsGroup gives a white full-width column, and SettingsItem draws
 * one tappable row with its divider. SettingsScreen stacks four group objects, a logout row and an
 * account-deletion row in a scrolling column under TopBarContent. One NavController is passed into
 * every group. The hiltViewModel instance and a remembered Boolean drive logout and the deletion
 * dialog through the SettingsScreenBody helpers.
 */
package com.renlavo.xer.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.renlavo.xer.mine.SettingsScreenBody.dismissLogoutDialog
import com.renlavo.xer.mine.SettingsScreenBody.logoutAndNavigate
import com.renlavo.xer.mine.SettingsScreenBody.readDialogState
import com.renlavo.xer.mine.SettingsScreenBody.updateDialogState
import com.renlavo.xer.ui.MineViewModel

@Composable
fun SettingsGroup(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) { content() }
}

@Composable
fun SettingsItem(
    title: String,
    subtitle: String? = null,
    showBadge: Boolean = false,
    onClick: () -> Unit = {}
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = Color(0xFF333333),
            fontSize = 15.sp
        )
        // Only null hides the subtitle. An empty string still adds a Text with its 4dp end
        // padding.
        if (subtitle != null) {
            Text(
                text = subtitle,
                modifier = Modifier.padding(end = 4.dp),
                color = Color(0xFF999999),
                fontSize = 14.sp
            )
        }
        if (showBadge) {
            // A 6dp box with a 3dp corner radius draws as a round red dot.
            Box(
                modifier = Modifier
                    .padding(end = 4.dp)
                    .size(6.dp)
                    .background(Color.Red, RoundedCornerShape(3.dp))
            )
        }
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color(0xFFCCCCCC)
        )
    }
    // The divider is emitted after the Row, not inside it, so it stacks below the row in the
    // calling column, inset 16dp on both sides.
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = 16.dp),
        thickness = 0.5.dp,
        color = Color(0xFFF5F5F5)
    )
}

@Composable
fun SettingsScreen(navController: NavController) {
    // This one view model is passed both to the logout action and to the dialog card.
    val viewModel: MineViewModel = hiltViewModel()
    val context = LocalContext.current

    Scaffold(
        topBar = { TopBarContent(navController) },
        containerColor = Color(0xFFF7F7F7) //页面背景
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A 12dp spacer separates each group. Inside each SettingsGroup, with puts the group
            // object in scope so its ColumnScope extension invoke runs on that column.
            Spacer(modifier = Modifier.height(12.dp))

            // --- 第一组：账号设置 ---
            SettingsGroup { with(AccountGroupContent) { invoke(navController) } }

            Spacer(modifier = Modifier.height(12.dp))

            // --- 第二组：关于与客服 ---
            SettingsGroup { with(AboutGroupContent) { invoke(context, navController) } }

            Spacer(modifier = Modifier.height(12.dp))

            // --- 第三组：法律协议 ---
            SettingsGroup { with(AgreementGroupContent) { invoke(navController) } }

            Spacer(modifier = Modifier.height(12.dp))

            // --- 第四组：个人设置 ---
            SettingsGroup { with(PersonalGroupContent) { invoke(navController) } }

            // The logout row acts on a single tap through logoutAndNavigate. The account-deletion
            // row below it only opens a dialog.
            Spacer(modifier = Modifier.height(12.dp))

            // --- 第五组：功能操作 ---

            // 退出登录按钮
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .clickable { logoutAndNavigate(viewModel, navController) }
                    .padding(vertical = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(text = "退出当前账号", color = Color(0xFFFF3B30), fontSize = 16.sp)
            }

            // The flag is held with remember, not rememberSaveable, so it survives recomposition
            // but resets to false if the activity is recreated. The deletion row has no
            // background, so it sits on the gray page color.
            Spacer(modifier = Modifier.height(12.dp))

            // 注销账号按钮
            val showLogoutDialog = remember { mutableStateOf(false) }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { showLogoutDialog.updateDialogState(true) }
                    .padding(vertical = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(text = "注销当前账号", color = Color(0xFF999999), fontSize = 16.sp)
            }

            if (showLogoutDialog.readDialogState()) {
                // Back press and outside taps are turned off as dismiss triggers, so the dialog
                // stays until the shared flag is set to false.
                Dialog(
                    onDismissRequest = { showLogoutDialog.dismissLogoutDialog() },
                    properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
                ) { LogoutCardContent(viewModel, navController, showLogoutDialog) }
            }

            // Bottom space keeps the last row clear of the screen edge when the page is scrolled
            // to the end.
            Spacer(modifier = Modifier.height(30.dp))
        }
    }
}
