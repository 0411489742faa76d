/*
 * Renders one topic user as a lazy-list item, picked by index from the list given at construction.
 * The class is itself the composable item lambda that a lazy list can use as per-index content.
 * Each call reads users[index], remembers a click handler for that user, and stacks a 48dp avatar
 * over a one-line name.
 */
package com.renlavo.xer.feature.starzone

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import com.renlavo.xer.data.model.NoteTopicUser
import unnamed.AppDrawables

// 话题用户列表项：圆形头像与单行昵称
class TopicUserItem(
    private val users: List<NoteTopicUser>,
    private val onUserClick: (NoteTopicUser) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie in 0 until users.size, otherwise the list access throws.
        val user = users[index]
        // The 52dp column leaves 2dp on each side of the 48dp avatar and is the click target. The
        // handler is keyed on onUserClick and user, so it is rebuilt only when one of them
        // changes.
        return Column(
            modifier = Modifier
                .width(52.dp)
                .clickable(onClick = remember(onUserClick, user) { NoteTopicUserClick(onUserClick, user) }),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The background is applied after the clip, so it fills only the circle. The
            // placeholder covers both loading and failure.
            AsyncImage(
                model = user.headImgPath,
                contentDescription = null,
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(Color.LightGray),
                placeholder = painterResource(AppDrawables.avatarPlaceholder),
                error = painterResource(AppDrawables.avatarPlaceholder),
                contentScale = ContentScale.Crop
            )
            // This gap is 4dp, smaller than the 6dp used above the blogger name.
            Spacer(modifier = Modifier.height(4.dp))
            // A null name shows the fixed fallback text, and longer names are ellipsized to one
            // line.
            Text(
                text = user.name ?: "用户",
                fontSize = 12.sp,
                color = Color(0xFF333333),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
