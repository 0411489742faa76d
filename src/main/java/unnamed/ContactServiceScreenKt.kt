/*
 * Builds a customer-service contact screen: a white top bar whose back button pops the navigation
 * stack, a grey notice banner, and a tappable hotline row. Tapping the row sets a remembered flag
 * that makes a modal bottom sheet appear. The sheet offers a call card, which closes the sheet and
 * opens the system dialer with the number filled in, and a cancel card, which only closes the
 * sheet. The single isBottomSheetShow flag is written by the row, the sheet's dismiss callback and
 * both cards, so all of them control visibility through that one value.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/**
 * The NavController is used only to pop back. The sheet flag lives in remember rather than
 * rememberSaveable, so an open sheet is closed again when the screen is recreated, for example on
 * rotation.
 */
@Composable
fun ContactServiceScreen(navController: NavController) {
    // The context is read here because the click lambda that calls startActivity runs outside
    // composition, where LocalContext.current cannot be read.
    val context = LocalContext.current
    // 控制底部弹窗显示：默认不显示弹窗
    var isBottomSheetShow by remember { mutableStateOf(false) }
    // The Column below applies innerPadding so the content starts beneath the top bar instead of
    // under it.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { ContactServiceTitle() },
                navigationIcon = {
                    IconButton(
                        onClick = { navController.popBackStack() }
                    ) {
                        BackIcon()
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = Color(0xFFFFFFFF)
                )
            )
        },
        containerColor = Color(0xFFFFFFFF)
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // This is the spaced form shown to the user. The sheet dials a separate digits-only
            // literal, so change both together when the number changes.
            val phoneNumber = "400 1234 567"
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFF9F9F9))
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = "欢迎进入客服中心，您可以按照您的需求，联系客服，" +
                            "为了给您提供更好的服务，电话可能被录音，请知晓！",
                    color = Color.Gray,
                    fontSize = 14.sp,
                    lineHeight = 20.sp
                )
            }
            // clickable comes before padding, so the whole row, including its 20dp side and 16dp
            // vertical margins, responds to a tap.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // 点击行后，显示底部弹窗
                        isBottomSheetShow = true
                    }
                    .padding(
                        horizontal = 20.dp,
                        vertical = 16.dp
                    ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "客服电话",
                    color = Color.Black,
                    fontSize = 16.sp
                )
                Text(
                    text = phoneNumber,
                    color = Color.Black,
                    fontSize = 16.sp
                )
            }
            HorizontalDivider(color = Color(0xFFF5F5F5))
        }
    }
    // 底部弹窗展示
    if (isBottomSheetShow) {
        // The sheet is composed only while the flag is true. onDismissRequest handles a swipe-down
        // or a tap on the scrim by clearing the flag, so the next tap on the row opens the sheet
        // again. The transparent container lets the two white rounded boxes show as separate
        // cards.
        ModalBottomSheet(
            onDismissRequest = { isBottomSheetShow = false },
            containerColor = Color.Transparent
        ) {
            // Used both in the tel: URI and in the visible label, so what the user sees matches
            // what is dialed.
            val contactNumber = "4001234567"
            // navigationBarsPadding lifts the cards above the system navigation bar, and the 10dp
            // bottom margin adds space below the cancel card.
            Column(
                modifier = Modifier.Companion.fillMaxWidth().padding(horizontal = 10.dp)
                    .padding(bottom = 10.dp).navigationBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Box(
                    modifier =
                        Modifier.Companion.fillMaxWidth().background(
                            Color(0xFFFFFFFF),
                            RoundedCornerShape(12.dp)
                        ).clickable {
                            // The flag is cleared before the dialer launches, so the sheet is
                            // already gone when the user returns. ACTION_DIAL only opens the
                            // dialer and does not place the call.
                            isBottomSheetShow = false
                            // 跳转拨号界面：注意URI格式为 tel:电话号码
                            val dialIntent =
                                Intent(Intent.ACTION_DIAL).apply {
                                    // This yields "tel:4001234567", the scheme the dialer expects.
                                    data = Uri.parse("tel:$contactNumber")
                                }
                            // 启动拨号界面
                            context.startActivity(dialIntent)
                        }.padding(vertical = 16.dp),
                    contentAlignment = Alignment.Companion.Center
                ) {
                    Row(
                        modifier = Modifier.Companion,
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Companion.CenterVertically
                    ) {
                        // The icon is decorative because the text beside it names the action,
                        // which is why contentDescription is null.
                        Image(
                            painter = painterResource(
                                ImageResources.phoneIcon
                            ),
                            contentDescription = null,
                            modifier = Modifier.Companion.size(18.dp, 20.dp)
                        )
                        Spacer(modifier = Modifier.Companion.width(8.dp))
                        Text(
                            text = "呼叫 $contactNumber",
                            color = Color(0xFFFB4164),
                            fontSize = 18.sp
                        )
                        Spacer(modifier = Modifier.Companion.width(8.dp))
                        // The hours are shown as text only. The click handler does not check the
                        // time, so dialing is offered at any hour.
                        Text(
                            text = "(服务时间为9:00-18:00)",
                            color = Color(0xFF999999),
                            fontSize = 12.sp
                        )
                    }
                }
                // This 10dp gap separates the two cards. Because the sheet is transparent, the
                // scrim shows through it.
                Spacer(modifier = Modifier.Companion.height(10.dp))
                // The cancel card only clears the flag, which has the same effect as
                // onDismissRequest.
                Box(
                    modifier =
                        Modifier.Companion.fillMaxWidth().background(
                            Color(0xFFFFFFFF),
                            RoundedCornerShape(12.dp)
                        ).clickable { isBottomSheetShow = false }
                            .padding(vertical = 16.dp),
                    contentAlignment = Alignment.Companion.Center
                ) {
                    Text(
                        text = "取消",
                        color = Color(0xFF333333),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Companion.Bold
                    )
                }
            }
        }
    }
}
