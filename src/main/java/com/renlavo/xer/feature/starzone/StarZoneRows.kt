/*
 * Stateless composables for the star zone screen. Each one takes plain data plus callbacks and
 * reports taps outward, holding no state of its own. The row composables build item-content
 * objects (ForumTopicRowItem, FollowedBloggerItem, FollowAllItem, TopicUserItem) once per call and
 * invoke them by index inside LazyRow. Because items are addressed by index without keys, each row
 * follows list position. The click classes bind one value into a no-argument callback that can be
 * passed straight to clickable.
 */
package com.renlavo.xer.feature.starzone

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.data.model.FollowedBlogger
import com.renlavo.xer.data.model.ForumPost
import com.renlavo.xer.data.model.ForumTopic
import com.renlavo.xer.data.model.NoteTopicUser
import com.renlavo.xer.data.model.SearchNote

/*
 * The rows and cards of the star zone screen that the split-out item contents call.
 */

/** A followed blogger as the follow tab's row reports a tap on one. */
typealias FollowingUser = FollowedBlogger

/** Tap on a followed blogger's avatar. */
class FollowedBloggerClick(
    private val blogger: FollowedBlogger,
    private val onUserClick: (FollowedBlogger) -> Unit,
) : () -> Unit {
    /**
     * Forwards the blogger captured at construction, so every instance reports exactly one
     * blogger.
     */
    override fun invoke() = onUserClick(blogger)
}

/** Tap on a topic user's avatar. */
class NoteTopicUserClick(
    private val onUserClick: (NoteTopicUser) -> Unit,
    private val user: NoteTopicUser,
) : () -> Unit {
    /**
     * Forwards the user captured at construction, in the same way as FollowedBloggerClick.
     */
    override fun invoke() = onUserClick(user)
}

/** "星子区" title row with a trailing "发起话题" link. */
@Composable
fun SubtitleRow(onSubtitleClick: () -> Unit, onSubtitleTrailingClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title and the trailing link are separate clickables, each reporting through its own
        // callback.
        Text("热门话题", modifier = Modifier.clickable(onClick = onSubtitleClick), fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text("发起话题 >", modifier = Modifier.clickable(onClick = onSubtitleTrailingClick), fontSize = 12.sp, color = Color.Gray)
    }
}

/** The banner topics side by side; a tap reports the topic. */
@Composable
fun StarZoneBanner(topics: List<ForumTopic>, onItemClick: (Any) -> Unit) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Items are addressed by index without keys. The tint alpha cycles every three cards: 0.15
        // + 0.15 × (index % 3) gives 0.15, 0.30 and 0.45, then 0.15 again at index 3.
        items(topics.size) { index ->
            val topic = topics[index]
            Box(
                modifier = Modifier
                    .width(150.dp)
                    .height(80.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xFFFB4164).copy(alpha = 0.15f + 0.15f * (index % 3)))
                    .clickable { onItemClick(topic) }
                    .padding(8.dp),
                contentAlignment = Alignment.BottomStart,
            ) {
                // A null title shows as "#" alone.
                Text("#" + (topic.topicTitle ?: ""), fontSize = 14.sp, fontWeight = FontWeight.Medium, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/** The scrolling topic row: avatars of participants and the topic title. */
@Composable
fun TopicRow(topics: List<ForumTopic>, onItemClick: (Any) -> Unit) {
    // The item content reports a topic id as a string. It is matched against each topic's
    // id.toString(), and the first match goes to onItemClick as the ForumTopic itself. An id with
    // no match reports nothing.
    val rowItem = ForumTopicRowItem(topics) { topicId -> topics.firstOrNull { it.id.toString() == topicId }?.let(onItemClick) }
    LazyRow(
        contentPadding = PaddingValues(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items(topics.size) { index -> with(rowItem) { invoke(index) } }
    }
}

/** A note card of the plaza feed: cover, title, author and the like heart. */
@Composable
fun NoteFeedItem(note: SearchNote, onOpen: () -> Unit, onLike: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White)
            .clickable(onClick = onOpen),
    ) {
        AsyncImage(
            model = note.pictureUrl,
            contentDescription = note.noteTitle,
            modifier = Modifier.fillMaxWidth().aspectRatio(0.75f).background(Color(0xFFF0F0F0)),
            contentScale = ContentScale.Crop,
        )
        // The title falls back to publishContent and then to an empty string.
        Text(
            text = note.noteTitle ?: note.publishContent.orEmpty(),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
            fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis,
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 8.dp, end = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AsyncImage(
                model = note.headImgPath, contentDescription = null,
                modifier = Modifier.size(18.dp).clip(CircleShape).background(Color.LightGray),
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.width(4.dp))
            Text(note.name ?: "用户", modifier = Modifier.weight(1f), fontSize = 11.sp, color = Color.Gray, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // likes is read as a flag: null counts as 0, and any positive value shows the filled
            // heart. Tapping the heart calls onLike, while tapping the rest of the card calls
            // onOpen.
            val liked = (note.likes ?: 0) > 0
            Icon(
                imageVector = if (liked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                contentDescription = if (liked) "已喜欢" else "喜欢",
                tint = if (liked) Color(0xFFFB4164) else Color.Gray,
                modifier = Modifier.size(16.dp).clickable(onClick = onLike),
            )
        }
    }
}

/** A topic card of the topic tab. */
@Composable
fun TopicGridItem(post: ForumPost, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White)
            .clickable(onClick = onClick)
            .padding(10.dp),
    ) {
        // The name is taken from topicName first, then topicTitle, and shows "#" alone if both are
        // null.
        Text("#" + (post.topicName ?: post.topicTitle ?: ""), fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // The description and the spacer above it are emitted only when topicDescribe is non-null,
        // so cards without one stay shorter.
        post.topicDescribe?.let {
            Spacer(Modifier.height(4.dp))
            Text(it, fontSize = 12.sp, color = Color.Gray, maxLines = 3, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.height(6.dp))
        Text("${post.noteNum} 篇笔记 · ${post.browseNum} 浏览", fontSize = 11.sp, color = Color.Gray)
    }
}

/** The topic tab's filter: 最热 (type 0) and 最新 (type 1). */
@Composable
fun TopicFilterRow(selectedType: Int, onFilterClick: (String) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The selection is compared as the Int type, but the click reports the type as a string,
        // "0" or "1".
        listOf(0 to "最热", 1 to "最新").forEach { (type, label) ->
            Text(
                label,
                modifier = Modifier.clickable { onFilterClick(type.toString()) },
                fontSize = 14.sp,
                color = if (selectedType == type) Color(0xFFFB4164) else Color.Gray,
                fontWeight = if (selectedType == type) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}

/** The follow tab's row of followed bloggers, ending in the "全部关注" tile. */
@Composable
fun FollowedBloggerListRow(
    followedBloggers: List<FollowedBlogger>,
    onBloggerClick: () -> Unit,
    onBloggerAction: (FollowingUser?) -> Unit,
) {
    // The row holds one item per blogger plus one trailing "all" tile, so an empty list still
    // shows the tile. A blogger tap goes to onBloggerAction, and the tile calls onBloggerClick.
    val bloggerItem = FollowedBloggerItem(followedBloggers) { onBloggerAction(it) }
    val allItem = FollowAllItem(onBloggerClick)
    LazyRow(
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // bloggerItem receives the LazyItemScope explicitly as its first argument, together with
        // the index.
        items(followedBloggers.size) { index -> bloggerItem(this, index) }
        item { with(allItem) { invoke() } }
    }
}

/** A note of a followed user: author, text, cover, and collect / comment actions. */
@Composable
fun FollowUserNoteFeedItem(note: FollowUserNote, onOpen: () -> Unit, onCollect: () -> Unit, onReply: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().background(Color.White).clickable(onClick = onOpen).padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(
                model = note.headImgPath, contentDescription = null,
                modifier = Modifier.size(36.dp).clip(CircleShape).background(Color.LightGray),
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.width(8.dp))
            Text(note.name ?: "用户", fontSize = 14.sp, fontWeight = FontWeight.Medium)
        }
        Spacer(Modifier.height(8.dp))
        note.noteTitle?.let { Text(it, fontSize = 15.sp, fontWeight = FontWeight.Bold) }
        note.publishContent?.let { Text(it, fontSize = 13.sp, maxLines = 3, overflow = TextOverflow.Ellipsis) }
        // The cover is pictureUrl, or else the first medium's pictureUrl. When neither exists, the
        // image and its spacer are skipped.
        val cover = note.pictureUrl ?: note.noteMediumList?.firstOrNull()?.pictureUrl
        if (cover != null) {
            Spacer(Modifier.height(8.dp))
            AsyncImage(
                model = cover, contentDescription = null,
                modifier = Modifier.fillMaxWidth().aspectRatio(1.5f).clip(RoundedCornerShape(6.dp)).background(Color(0xFFF0F0F0)),
                contentScale = ContentScale.Crop,
            )
        }
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.CenterVertically) {
            // collected is true for any positive collect. The number shown comes from
            // numberOfcollect, with null shown as 0.
            val collected = (note.collect ?: 0) > 0
            Row(modifier = Modifier.clickable(onClick = onCollect), verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = if (collected) Icons.Filled.Star else Icons.Filled.StarBorder,
                    contentDescription = if (collected) "已收藏" else "收藏",
                    tint = if (collected) Color(0xFFFFB300) else Color.Gray,
                    modifier = Modifier.size(18.dp),
                )
                Text((note.numberOfcollect ?: 0).toString(), fontSize = 12.sp, color = Color.Gray)
            }
            Text("评论", modifier = Modifier.clickable(onClick = onReply), fontSize = 12.sp, color = Color.Gray)
        }
    }
}

/** The users who posted lately; a tap reports the user. */
@Composable
fun TopicUserListRow(users: List<Any>, onUserClick: (Any?) -> Unit) {
    // Anything that is not a NoteTopicUser is dropped before display, and the indices below refer
    // to this filtered list. For example, 5 entries with 2 of another type give 3 avatars.
    val topicUsers = users.filterIsInstance<NoteTopicUser>()
    val userItem = TopicUserItem(topicUsers) { onUserClick(it) }
    LazyRow(
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        items(topicUsers.size) { index -> userItem(this, index) }
    }
}
