/*
 * Renders one followed blogger as a lazy-list item, picked by index from the list given at
 * construction. The class is itself the composable item lambda, so a lazy list can pass it
 * directly as per-index content. Each call reads bloggers[index], remembers a click handler built
 * from that blogger and onUserClick, then lays out avatar, dot and name in a fixed-width column.
 */
package com.renlavo.xer.feature.starzone

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import com.renlavo.xer.data.model.FollowedBlogger
import unnamed.AppDrawables

// 关注博主列表项：带描边的圆形头像、右上角圆点与单行昵称
class FollowedBloggerItem(
    private val bloggers: List<FollowedBlogger>,
    private val onUserClick: (FollowedBlogger) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * Runs once per visible index and again on recomposition, so everything built here is rebuilt
     * unless remembered.
     */
    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie in 0 until bloggers.size, otherwise the list access throws; the list's
        // item count should match bloggers.size.
        val blogger = bloggers[index]
        // The 60dp column is 4dp wider than the 56dp avatar, which leaves 2dp on each side, and
        // the whole column is the click target. The handler is keyed on blogger and onUserClick,
        // so it is rebuilt only when one of them changes.
        return Column(
            modifier = Modifier
                .width(60.dp)
                .clickable(onClick = remember(blogger, onUserClick) { FollowedBloggerClick(blogger, onUserClick) }),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The box takes its size from the 56dp avatar, so the dot aligned below stays inside
            // the avatar's bounds.
            Box(contentAlignment = Alignment.TopStart) {
                // The placeholder shows while headImgPath loads and also when loading fails, so
                // the avatar slot never stays empty.
                AsyncImage(
                    model = blogger.headImgPath,
                    contentDescription = null,
                    modifier = Modifier
                        .size(56.dp)
                        .clip(CircleShape)
                        .background(Color(0xFFF5F5F5))
                        .border(1.dp, Color(0xFFEEEEEE), CircleShape),
                    placeholder = painterResource(AppDrawables.avatarPlaceholder),
                    error = painterResource(AppDrawables.avatarPlaceholder),
                    contentScale = ContentScale.Crop
                )
                // Declared after the avatar, so it is drawn on top of it at the top-right corner;
                // the white ring keeps it distinct from the avatar.
                Box(
                    modifier = Modifier
                        .size(10.dp)
                        .background(Color(0xFFFF4081), CircleShape)
                        .border(1.5.dp, Color.White, CircleShape)
                        .align(Alignment.TopEnd)
                )
            }
            Spacer(modifier = Modifier.height(6.dp))
            // A null name falls back to the fixed text; long names are cut to one ellipsized line
            // within the 60dp width.
            Text(
                text = blogger.name ?: "用户",
                fontSize = 12.sp,
                color = Color(0xFF333333),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
