/*
 * Shows a recharge form with an amount field and two buttons over a gradient header, and handles
 * the pay result for orders started here. The typed amount lives in local Compose state and goes
 * as is to XiedouViewModel.rechargeXiedou when the pink button is tapped. The outcome of that
 * payment comes back later through PaymentResultManager's state flow, which an effect reads once
 * and passes to model.onPaymentResult. Both paths only surface messages as short toasts.
 */
package unnamed

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.renlavo.xer.core.util.PaymentResultManager
import com.renlavo.xer.feature.xiedou.XiedouViewModel

@Composable
fun XiedouRechargeScreen(
    onBackClick: () -> Unit,
    model: XiedouViewModel = hiltViewModel<XiedouViewModel>()
) {
    SystemBars(lightIcons = true)
    val context = LocalContext.current
    // Kept in `remember`, so the typed amount survives recomposition but not process death or
    // configuration change, and it resets to the default of 98 each time the screen is first
    // composed.
    var amount by remember { mutableStateOf(value = "98") }

    // WeChat's pay result (WXPayEntryActivity -> PaymentResultManager) for the order started here:
    // success marks the order paid and reloads the wallet; cancel and failure are only shown.
    val paymentResult by PaymentResultManager.paymentResult.collectAsState()
    // Keyed on the collected value, so the effect restarts each time a new result is emitted and
    // cancels any earlier run still in progress.
    LaunchedEffect(paymentResult) {
        // A null value means there is nothing to handle, so the effect returns before calling
        // consume.
        if (paymentResult == null) return@LaunchedEffect
        // The result handled is the one consume returns, not the collected value; if consume
        // yields null, the effect ends and no toast appears.
        val result = PaymentResultManager.consumePaymentResult() ?: return@LaunchedEffect
        model.onPaymentResult(result) { _, msg ->
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }

    // endY is in pixels, not dp. Past 1000 px the default clamp keeps the colour white, so on a
    // 1080 px wide screen the 1037 px tall header is white across its last 37 px.
    val topGradient = Brush.verticalGradient(
        colors = listOf(Color(0xFFFF5272), Color.White),
        startY = 0f,
        endY = 1000f
    )

    // Children stack in order, so the gradient box is drawn first and the content column sits on
    // top of it.
    Box(
        modifier = Modifier.fillMaxSize().background(color = Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier.fillMaxWidth().aspectRatio(ratio = 1.0416666f).background(brush = topGradient)
        )

        // Only this column takes status bar padding, so the gradient behind it still runs up under
        // the status bar.
        Column(
            modifier = Modifier.fillMaxSize().statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The back button and the title are each aligned inside the full-width box, so the
            // title stays centred no matter how wide the button is.
            Box( modifier = Modifier.fillMaxWidth().height(height = 56.dp), contentAlignment = Alignment.TopStart ) {
                IconButton( onClick = onBackClick, modifier = Modifier.align(alignment = Alignment.CenterStart) ) {
                    Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null, tint = Color.White)
                }
                Text( text = "槭豆充值", modifier = Modifier.align(alignment = Alignment.Center), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold )
            }
            Spacer(modifier = Modifier.height(height = 20.dp))
            // Modifier order matters here: the outer 16dp padding makes side margins, clip and
            // background then paint only the inset card, and the inner 12dp padding spaces the
            // content inside it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .clip(shape = RoundedCornerShape(14.dp))
                    .background(color = Color.White)
                    .padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(text = "充值金额", color = Color(0xFF1A1A1A), fontSize = 12.sp)
                Spacer(modifier = Modifier.height(height = 16.dp))
                // Bottom alignment lines the small currency sign up with the bottom of the 34sp
                // field, and its 6dp bottom padding lifts it back toward the text baseline.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Bottom
                ) {
                    Text(
                        text = "¥",
                        color = Color.Black,
                        fontSize = 18.sp,
                        modifier = Modifier.padding(bottom = 6.dp)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // An edit is accepted only when every character is a digit. For example, "12a"
                    // or "1.5" is dropped and the old value stays. The empty string passes because
                    // all() is true on empty input, so the field can be cleared. Leading zeros
                    // like "007" are kept, and no length limit applies.
                    BasicTextField(
                        value = amount,
                        onValueChange = { newVal ->
                            if (newVal.all { it.isDigit() }) amount = newVal
                        },
                        textStyle = TextStyle(
                            color = Color.Black,
                            fontSize = 34.sp,
                            fontWeight = FontWeight.Normal
                        ),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                        decorationBox = { innerTextField ->
                            if (amount.isEmpty()) {
                                // The placeholder uses the same size and weight as the input, so
                                // the field keeps its height when it goes from empty to filled.
                                Text(
                                    "请输入",
                                    color = Color.Gray.copy(alpha = 0.5f),
                                    fontSize = 34.sp,
                                    fontWeight = FontWeight.Normal
                                )
                            }
                            innerTextField()
                        }
                    )
                }
                Spacer(modifier = Modifier.height(height = 6.dp))
                Divider( thickness = 0.5.dp, color = Color(0xFFCCCCCC) )
                Spacer(modifier = Modifier.height(height = 16.dp))
                Text( text = "槭豆在槭尔平台进行消费，可1:1代替RMB进行消费", color = Color.Gray, fontSize = 13.sp, lineHeight = 20.sp )
            }
            Spacer(modifier = Modifier.height(height = 40.dp))
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    modifier = Modifier.width(width = 144.dp).height(height = 48.dp)
                        .clip(shape = RoundedCornerShape(size = 8.dp))
                        .background(color = Color(0xFF0F1826))
                        .clickable { }
                        ,
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text( text = "佣金充槭豆", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Medium )
                    Text( text = "佣金余额 569", color = Color.Gray, fontSize = 10.sp )
                }
                // The two 144dp buttons plus this 22dp gap take 310dp; on a 360dp wide screen the
                // row has 312dp after its 24dp side padding, leaving 1dp on each side.
                Spacer(modifier = Modifier.width(width = 22.dp))
                Box(
                    modifier = Modifier.width(width = 144.dp).height(height = 48.dp)
                        .clip(shape = RoundedCornerShape(size = 8.dp))
                        .background( brush = Brush.horizontalGradient( colors = listOf(Color(0xFFFF5272), Color(0xFFFA385C)) ) )
                        .clickable {
                            // The raw string is sent as is, so it may be empty or have leading
                            // zeros. Only the message is shown, and the success flag is ignored.
                            // Whether the payment finally went through arrives later through the
                            // effect at the top.
                            model.rechargeXiedou(amount) { success, msg ->
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                            }
                        }
                    ,
                    contentAlignment = Alignment.Center
                ) {
                    Text( text = "充槭豆", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium )
                }
            }
        }
    }
}
