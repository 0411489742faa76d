/*
 * Keeps the certificate entries as plain data and draws any list of them as one card.
 * ServiceQualificationList takes a List<ServiceQualificationItem>, such as either list in
 * ServiceQualificationItems, and walks it in order, drawing each entry's title above its image,
 * which is loaded from the network. The two lists here are separate, so a page that shows both
 * certificates passes each one to its own card.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/** One certificate shown on the service qualifications page. */
data class ServiceQualificationItem(val title: String, val imageUrl: String)

/**
 * The platform's certificates, in the two groups the service qualifications page lists (the same
 * certificates as the page's ServiceQualificationsSingletons content).
 */
object ServiceQualificationItems {
    /**
     * A one-element list, so its card holds a single title and image with no spacer between
     * entries.
     */
    val deposit: List<ServiceQualificationItem> = listOf(
        ServiceQualificationItem("营业执照", "https://cdn.example/app/index/7.png")
    )
    val groupClassTeacher: List<ServiceQualificationItem> = listOf(
        ServiceQualificationItem("中华人民共和国增值电信业务经营许可证", "https://cdn.example/app/index/6.png")
    )
}

/** A white card with each certificate's title and its image at full width. */
@Composable
fun ServiceQualificationList(items: List<ServiceQualificationItem>) {
    // Background comes before padding, so the white rounded area includes the 16.dp inset around
    // the entries; an empty list still draws this padded card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(8.dp))
            .padding(16.dp)
    ) {
        // The spacer goes only between entries: three items give two 24.dp gaps and none above the
        // first.
        items.forEachIndexed { index, item ->
            if (index > 0) Spacer(Modifier.height(24.dp))
            Text(
                text = item.title,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF333333),
                modifier = Modifier.padding(bottom = 12.dp)
            )
            // With full width and FillWidth, the image's height follows its own aspect ratio; the
            // title doubles as its accessibility description.
            AsyncImage(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)),
                model = item.imageUrl,
                contentDescription = item.title,
                contentScale = ContentScale.FillWidth
            )
        }
    }
}
