/*
 * Shows the signed-in user's ID and account phone number as two white label/value rows under a top
 * bar whose back button pops the navigation stack. The user comes from the view model's
 * currentUser state, so both rows update whenever it emits, and the phone is masked before
 * display.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.renlavo.xer.data.model.UserInfo
import com.renlavo.xer.ui.MineViewModel

@Composable
fun AccountSecurityScreen(navController: androidx.navigation.NavController) {
    val viewModel: MineViewModel = hiltViewModel()
    // While the user is null, both values fall back to empty strings, so the rows render with
    // blank values instead of failing.
    val userInfo by viewModel.currentUser.collectAsState()
    val userCode = userInfo?.userCode.orEmpty()
    val phone = userInfo?.phone.orEmpty()
    // Phones of 11 or more characters keep their first three and last two characters with six
    // stars between, so "12345678901" becomes "123******01" and longer numbers also shrink to 11
    // characters; shorter ones are shown in full.
    val maskedPhone = if (phone.length >= 11) {
        phone.take(3) + "******" + phone.takeLast(2)
    } else {
        phone
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = AppIcons.topBar.title(),
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }, content = AppIcons.topBar.backIcon())
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = Color.White)
            )
        },
        containerColor = Color(0xFFF5F5F5)
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(horizontal = 20.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "ID", color = Color.Black, fontSize = 16.sp)
                Text(text = userCode, color = Color.Gray, fontSize = 16.sp)
            }

            // The divider uses the scaffold's background colour, so it reads as a thin gap between
            // the white rows rather than a drawn line.
            HorizontalDivider(thickness = 1.dp, color = Color(0xFFF5F5F5))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(horizontal = 20.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "账号", color = Color.Black, fontSize = 16.sp)
                // This row displays the masked form only; the full number from the user record
                // never reaches the screen.
                Text(text = maskedPhone, color = Color.Gray, fontSize = 16.sp)
            }

            // The trailing divider repeats the gap below the last row, separating it from the grey
            // background.
            HorizontalDivider(thickness = 1.dp, color = Color(0xFFF5F5F5))
        }
    }
}
