/*
 * Renders a full-screen white consent gate: a bold title, a scrollable explanation with two
 * tappable document links, then an accept button and an exit button kept at the bottom. A tapped
 * link starts WebViewActivity with a page title and an address, using the context read during
 * composition. The two buttons only forward to the caller's callbacks, so saving the consent or
 * closing the app happens outside this function. The screen keeps no state of its own.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renlavo.xer.mine.WebViewActivity

/**
 * The privacy gate shown on first launch: the user accepts the service agreement and privacy
 * policy (onAccept) or leaves the app (onExit). Both documents open in WebViewActivity.
 */
@Composable
fun PrivacyPolicyScreen(onAccept: () -> Unit, onExit: () -> Unit) {
    // Read once during composition and captured by the two click lambdas below, which run later
    // outside composition, where LocalContext can no longer be read.
    val context = LocalContext.current
    // background comes before systemBarsPadding, so the white fills the area under the status and
    // navigation bars. The content itself is then inset by the bars and by a further 24dp on every
    // side.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .systemBarsPadding()
            .padding(24.dp)
    ) {
        Text(
            text = "用户协议与隐私政策",
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF222222)
        )
        Spacer(modifier = Modifier.height(16.dp))
        // weight(1f) gives this column all the height left after the title, the spacers and the
        // two 48dp buttons, so the buttons stay at the bottom. verticalScroll lets a long text
        // scroll inside that space instead of pushing the buttons off screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
        ) {
            Text(
                text = "欢迎使用本应用。在使用前，请仔细阅读并同意《服务协议》和《隐私政策》。" +
                    "我们会按照协议收集和使用必要的信息，用于账号登录、内容浏览与发布、位置与天气等服务。" +
                    "未经你的同意，我们不会向第三方提供你的个人信息。",
                fontSize = 14.sp,
                lineHeight = 22.sp,
                color = Color(0xFF555555)
            )
            Spacer(modifier = Modifier.height(12.dp))
            // The two document links sit side by side with 16dp between them and share the accent
            // colour of the accept button.
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Text(
                    text = "《服务协议》",
                    fontSize = 14.sp,
                    color = Color(0xFFFA2C56),
                    modifier = Modifier.clickable {
                        // Opening the agreement only shows the page. It does not count as
                        // acceptance, and the user returns to this gate afterwards.
                        WebViewActivity.start(
                            context,
                            "服务协议",
                            "https://terms.example/#/pages/serviceAgreement/serviceAgreement"
                        )
                    }
                )
                Text(
                    text = "《隐私政策》",
                    fontSize = 14.sp,
                    color = Color(0xFFFA2C56),
                    modifier = Modifier.clickable {
                        WebViewActivity.start(
                            context,
                            "隐私政策",
                            "https://terms.example/#/pages/privacyAgreement/privacyAgreement"
                        )
                    }
                )
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        // onAccept is passed as it is, so whatever the caller's callback does runs on every tap.
        // Nothing here stops a second tap.
        Button(
            onClick = onAccept,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFA2C56))
        ) {
            Text(text = "同意并继续", color = Color.White)
        }
        Spacer(modifier = Modifier.height(12.dp))
        // The outlined, grey-labelled button is the way out. onExit decides what leaving means.
        OutlinedButton(
            onClick = onExit,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(4.dp)
        ) {
            Text(text = "不同意并退出", color = Color(0xFF666666))
        }
    }
}
