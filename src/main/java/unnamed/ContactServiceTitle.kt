package unnamed

import androidx.compose.foundation.Image
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Title of the contact service page's top bar. */
@Composable
fun ContactServiceTitle() {
    Text(text = "联系客服", color = Color.Black, fontSize = 18.sp, fontWeight = FontWeight.Bold)
}

/** The back arrow of a top bar's navigation button. */
@Composable
fun BackIcon() {
    Image(painter = painterResource(AppDrawables.ic_back), contentDescription = "返回")
}
