/*
 * Keeps a static screen's top bar slots and body as composable lambdas stored once in an object,
 * so every caller gets the same instances. The content lambda takes the padding its parent passes
 * in and shows two headings, each followed by a remotely loaded image.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

// Shared composable lambdas of the service qualifications screen
internal object ServiceQualificationsSingletons {
    /**
     * Centers the heading across the full bar width instead of placing it at the slot's leading
     * edge.
     */
    val title: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Text(
                text = "服务资质",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = Color.Black
            )
        }
    }

    /**
     * Draws the back drawable, with a content description for accessibility services.
     */
    val navigationIcon: @Composable () -> Unit = {
        Image(
            painter = painterResource(AppDrawables.back),
            contentDescription = "返回"
        )
    }

    /**
     * Takes 48dp of trailing space and draws nothing.
     */
    val actions: @Composable RowScope.() -> Unit = { Spacer(Modifier.width(48.dp)) }

    /**
     * The incoming padding is applied before verticalScroll, so it stays fixed outside the
     * scrolling area, while the 16dp added after it lies inside the scrolled content and moves
     * with it.
     */
    val content: @Composable (PaddingValues) -> Unit = { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)
        ) {
            Text(text = "营业执照", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color(0xFF333333), modifier = Modifier.padding(bottom = 12.dp))
            // Coil loads the image from its URL model. FillWidth scales it to the column width and
            // keeps its aspect ratio, so its height follows, and clip rounds its corners to 8dp.
            AsyncImage(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)),
                model = "https://cdn.example/app/index/7.png",
                contentDescription = "营业执照",
                contentScale = ContentScale.FillWidth
            )
            Spacer(Modifier.height(24.dp))
            Text(text = "中华人民共和国增值电信业务经营许可证", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color(0xFF333333), modifier = Modifier.padding(bottom = 12.dp))
            AsyncImage(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)),
                model = "https://cdn.example/app/index/6.png",
                contentDescription = "增值电信业务经营许可证",
                contentScale = ContentScale.FillWidth
            )
            // Leaves 20dp after the last image, inside the scrolled content.
            Spacer(Modifier.height(20.dp))
        }
    }
}
