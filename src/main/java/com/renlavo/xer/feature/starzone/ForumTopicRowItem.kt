/*
 * Draws one lazy-list row for the topic at the given index, as a rounded white chip. The avatar
 * area comes first, sized to the number of remote images, or showing a bundled default avatar when
 * none has a path. The trimmed title follows. The click handler is built from the constructor's
 * callback and the row's topic, and it is cached per pair.
 */
package com.renlavo.xer.feature.starzone

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.renlavo.xer.data.model.ForumTopic
import unnamed.AppDrawables

/** items(topics) 的行内容：最多两个头像叠放，后接话题标题；点击回调 onTopicClick。 */
class ForumTopicRowItem(
    private val topics: List<ForumTopic>,
    private val onTopicClick: (String) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Direct lookup, so the index must be valid for topics or this throws.
        val topic = topics[index]
        // A null noteTopic gives an empty list. Entries without headImgPath are dropped before
        // take(2), so later entries can fill the two slots.
        val avatars = topic.noteTopic?.mapNotNull { it.headImgPath }?.take(2) ?: emptyList()
        // Clipping before clickable keeps the ripple inside the 20dp rounded shape. The end
        // padding adds space after the title only.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .clickable(onClick = remember(onTopicClick, topic) {
                    // remember keyed on the callback and the topic keeps the same click object
                    // across recompositions until either changes.
                    TopicSelectAction(onTopicClick, topic)
                })
                .background(Color.White)
                .padding(end = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            if (avatars.isNotEmpty()) {
                val count = avatars.size
                // Each extra avatar adds 12dp. With 2 avatars, offsetWidth is 12 and the box is
                // 40dp wide. With 1 avatar, the box is 28dp wide.
                val offsetWidth = (count - 1) * 12
                Box(
                    modifier = Modifier
                        .padding(start = 4.dp)
                        .size(width = (offsetWidth + 28).dp, height = 37.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // Each 26dp avatar shifts 12dp right per index. The second avatar overlaps the
                    // first by 14dp and draws on top, and the white 1dp border separates them.
                    avatars.forEachIndexed { index, path ->
                        AsyncImage(
                            model = path,
                            contentDescription = "User avatar",
                            modifier = Modifier
                                .size(26.dp)
                                .offset(x = (index * 12).dp, y = 0.dp)
                                .clip(CircleShape)
                                .background(Color(0xFFF5F5F5))
                                .border(1.dp, Color.White, CircleShape),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
            } else {
                // This is the fallback when no path survives the filter. It shows a single local
                // image in the same 26dp circle style, inside a 26dp-wide box.
                Box(
                    modifier = Modifier
                        .padding(start = 4.dp)
                        .size(width = 26.dp, height = 37.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    Image(
                        painter = painterResource(AppDrawables.defaultAvatar),
                        contentDescription = null,
                        modifier = Modifier
                            .size(26.dp)
                            .clip(CircleShape)
                            .background(Color(0xFFF5F5F5))
                            .border(1.dp, Color.White, CircleShape),
                        contentScale = ContentScale.Crop
                    )
                }
            }
            Spacer(modifier = Modifier.width(8.dp))
            // A null title becomes empty, so the text is at least "#". Text longer than one line
            // is cut off.
            Text(
                text = "#${topic.topicTitle?.trim().orEmpty()}",
                fontSize = 13.sp,
                color = Color.Black,
                maxLines = 1
            )
        }
    }
}
