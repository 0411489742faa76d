/*
 * Shows one referenced user as a clickable column 56dp wide. It holds a 48dp circular, cropped
 * avatar loaded from the user's head image path, followed by the name on one line that ends in an
 * ellipsis. The user is picked by index from the list given at construction. A click goes to a
 * UserClickHandler built from that user and the report callback, which passes the id on only when
 * it is not null.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.renlavo.xer.data.model.TopicRefUser

class TopicRefUserItem(
    private val users: List<TopicRefUser>,
    private val onReportUser: (Int) -> Unit
) {
    /**
     * i must be a valid index into users, or the list lookup throws IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        i: Int
    ) {
        val user = users[i]
        // Keyed on the user and the callback, so the same handler is reused across recompositions
        // until one of them changes, which keeps clickable's onClick stable.
        val clickHandler = remember(user, onReportUser) { UserClickHandler(user, onReportUser) }
        Column(
            modifier = Modifier.width(56.dp).clickable(onClick = clickHandler),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The avatar placeholder shows both while loading and on failure, with the light gray
            // background behind the clipped circle.
            AsyncImage(
                model = user.headImgPath,
                contentDescription = user.name,
                modifier = Modifier.size(48.dp).clip(CircleShape).background(Color.LightGray),
                placeholder = painterResource(AppDrawables.avatarPlaceholder),
                error = painterResource(AppDrawables.avatarPlaceholder),
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = user.name ?: "",
                color = ThemeColors.captionTextColor(),
                fontSize = 11.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
