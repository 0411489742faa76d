/*
 * Keeps Compose content lambdas as properties of one object, so each lambda is built once and the
 * same instance can be passed wherever a back icon or a navigate-button body is needed.
 */
package unnamed

import com.renlavo.xer.R

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * UI 缓存单例对象
 */
object LocationViewSingletons {
    /**
     * The painter is resolved inside the lambda because painterResource can only run during
     * composition.
     */
    val backIconContent: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_back),
            contentDescription = "返回"
        )
    }

    /**
     * The RowScope receiver lets this fill a Row-based slot such as a button's content. The icon
     * has no description since the text beside it labels the control.
     */
    val navigateButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Navigation,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text("导航到这里", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}
