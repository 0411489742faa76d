/*
 * Draws an agent browsing screen in Compose: a fixed featured block of up to three agents, an
 * optional row of tag chips, and a scrolling list or two-column grid of the remaining agents, all
 * inside a pull-to-refresh container. AgentListContent gets all data and callbacks from its caller
 * and holds no state of its own. It splits the agents into the featured area and the list, then
 * hands each item to FeaturedSection, TagChipsRow, AgentGridItem or AgentListItem. Tag selection,
 * refreshing and clicks are only passed back through callbacks, so the caller must recompose with
 * new lists or a new selectedTagIndex for anything on screen to change.
 */
package unnamed

import com.renlavo.xer.R

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.renlavo.xer.data.model.Agent
import com.renlavo.xer.data.model.AgentTag

/**
 * 智能体列表展示内容组件
 *
 * 分成三块：精选区 + Tag chips + 列表（一般样式 或 网格样式），支持下拉刷新
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AgentListContent(
    featuredAgents: List<Agent> = emptyList(),
    listAgents: List<Agent> = emptyList(),
    showAsGrid: Boolean = false,
    showEmpty: Boolean = false,
    isRefreshing: Boolean = false,
    tags: List<AgentTag> = emptyList(),
    selectedTagIndex: Int = 0,
    onTagClick: (Int) -> Unit = {},
    onRefresh: () -> Unit = {},
    onAgentClick: (Agent) -> Unit = {},
    onFeaturedAgentClick: (Agent) -> Unit = onAgentClick
) {
    // 列表中去掉已在精选区展示的智能体
    val featuredIds = featuredAgents.map { it.id }.toSet()
    // Matching is by id, so an agent from listAgents is dropped when any featured agent has the
    // same id. For example, six agents with ids 1 to 6 and featured ids 1 to 3 leave only ids 4, 5
    // and 6 in the list. Duplicate ids within listAgents itself are kept.
    val displayAgents = listAgents.filter { it.id !in featuredIds }

    // The refresh indicator is driven only by the caller's isRefreshing flag. onRefresh must start
    // a reload and later set the flag back to false, or the indicator keeps spinning.
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = onRefresh,
        modifier = Modifier.fillMaxSize()
    ) {
        // Only the lazy grid or lazy column below scrolls. The featured block and chips stay
        // pinned above it, and the lazy list fills whatever height the Column has left after them.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The featured block is composed even when featuredAgents is empty. In that case it
            // shows three cards with built-in titles and does nothing when tapped.
            FeaturedSection(
                agents = featuredAgents,
                onAgentClick = onFeaturedAgentClick,
                horizontalPadding = 24.dp
            )

            Spacer(modifier = Modifier.height(8.dp))

            // With no tags the chip row is skipped entirely, but the spacers around it stay, so
            // the gap above the list is still 12dp.
            if (tags.isNotEmpty()) {
                TagChipsRow(
                    tags = tags,
                    selectedIndex = selectedTagIndex,
                    onSelect = onTagClick,
                    horizontalPadding = 24.dp
                )
            }

            Spacer(modifier = Modifier.height(4.dp))

            // showAsGrid picks one of two separate lazy containers. Both share the same padding,
            // the same empty-state rule and the same click callback.
            if (showAsGrid) {
                // The 80dp bottom padding lets the last row scroll up past the bottom edge instead
                // of stopping flush against it.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = 24.dp,
                        end = 24.dp,
                        bottom = 80.dp
                    ),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(13.dp)
                ) {
                    // The empty message needs both conditions. When showEmpty is false and nothing
                    // is left after filtering, the grid renders no items at all, not even a
                    // message.
                    if (showEmpty && displayAgents.isEmpty()) {
                        // Spanning both columns lets the message use the full row width, so it
                        // centres across the grid instead of sitting in the left cell.
                        item(span = { GridItemSpan(2) }) {
                            Box(
                                modifier = Modifier.fillMaxWidth().padding(vertical = 48.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = "暂无智能体",
                                    color = Color.Gray,
                                    fontSize = 16.sp
                                )
                            }
                        }
                    } else {
                        // No item keys are given, so items are tracked by position. If the list is
                        // reordered, state tied to an item follows its index, not its agent.
                        items(displayAgents) { agent ->
                            AgentGridItem(
                                agent = agent,
                                onClick = { onAgentClick(agent) }
                            )
                        }
                    }
                }
            } else {
                // spacedBy(0.dp) adds no gap between rows. Each AgentListItem supplies its own
                // 18dp vertical padding, which gives 36dp between the contents of neighbouring
                // rows.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = 24.dp,
                        end = 24.dp,
                        bottom = 80.dp
                    ),
                    verticalArrangement = Arrangement.spacedBy(0.dp)
                ) {
                    // This is the same empty rule as the grid branch: the message appears only
                    // when showEmpty is set and the filtered list is empty.
                    if (showEmpty && displayAgents.isEmpty()) {
                        item {
                            Box(
                                modifier = Modifier.fillMaxWidth().padding(vertical = 48.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = "暂无智能体",
                                    color = Color.Gray,
                                    fontSize = 16.sp
                                )
                            }
                        }
                    } else {
                        // This branch is built by count and index instead of by item. The click
                        // lambda reads displayAgents[index] when the tap happens, from the list
                        // captured in that composition.
                        items(
                            count = displayAgents.size,
                            itemContent = { index ->
                                AgentListItem(
                                    agent = displayAgents[index],
                                    onClick = { onAgentClick(displayAgents[index]) }
                                )
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * 精选区
 * 左边大卡片 + 右边两个小卡片
 */
@Composable
fun FeaturedSection(
    agents: List<Agent> = emptyList(),
    onAgentClick: (Agent) -> Unit = {},
    horizontalPadding: Dp = 16.dp
) {
    // getOrNull turns a short list into nulls instead of throwing. With one featured agent, the
    // two small cards get null and fall back to placeholder text. Agents past index 2 are never
    // shown here, and they are also filtered out of the list below.
    val featuredLarge = agents.getOrNull(0)
    val featuredSmall1 = agents.getOrNull(1)
    val featuredSmall2 = agents.getOrNull(2)

    // 以 393dp 屏幕宽度为基准等比缩放
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // scale is the ratio of the current screen width to 393dp. On a 393dp screen it is 1. On a
    // 411dp screen it is about 1.046, which makes the section about 261.5dp tall and the large
    // avatar about 155.8dp.
    val scale = screenWidthDp / 393f

    // Only the section height, avatar sizes, gap and insets scale with the screen. The text sizes
    // and inner paddings below stay fixed.
    val sectionHeight = (250 * scale).dp
    val largeAvatarSize = (149 * scale).dp
    val smallAvatarSize = (90 * scale).dp
    val gap = (8 * scale).dp
    val cardTopInset = (10 * scale).dp
    val avatarOffset = (10 * scale).dp

    // The two equal-weight children split the row width minus the scaled gap. The extra 8dp top
    // padding leaves room for the avatars, which are shifted upward out of their boxes.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(sectionHeight)
            .padding(horizontal = horizontalPadding)
            .padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(gap),
        verticalAlignment = Alignment.Top
    ) {
        // The whole left column is one click target. When there is no first agent, the tap is
        // absorbed and no callback runs.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .clickable { featuredLarge?.let { onAgentClick(it) } },
            contentAlignment = Alignment.TopStart
        ) {
            // The background card starts cardTopInset below the box top. The avatar is drawn in
            // the outer box, so it can overlap the card's upper edge.
            Box(
                modifier = Modifier.fillMaxSize().padding(top = cardTopInset),
                contentAlignment = Alignment.TopStart
            ) {
                // FillBounds stretches the drawable to the card's exact size. Its aspect ratio is
                // not kept, so on other screens it scales unevenly with the card.
                Image(
                    painter = painterResource(id = R.drawable.bg_featured_large),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )
                // Arrangement.Bottom pushes the name and description to the card's lower edge,
                // away from the avatar in the top-right corner.
                Column(
                    modifier = Modifier.fillMaxSize().padding(12.dp),
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A missing first agent shows this fixed title and an empty description.
                    Text(
                        text = featuredLarge?.agentName ?: "云帆AI",
                        color = Color(0xFF1A1A1A),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(0.67.dp))
                    Text(
                        text = featuredLarge?.agentDescription ?: "",
                        color = Color(0xFF1A1A1A),
                        fontSize = 11.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
            }
            // The second source is used only when avatar is null. An empty string in avatar stops
            // the chain, so configs.avatar is ignored and the default image is shown.
            val largeAvatar = featuredLarge?.avatar ?: featuredLarge?.configs?.avatar
            // isNullOrEmpty covers both a missing agent and a missing or empty URL. Either case
            // falls through to the bundled default image.
            if (!largeAvatar.isNullOrEmpty()) {
                // Aligned top-end and then moved up by avatarOffset, the image sticks out above
                // the box by 10·scale dp. It ends up 20·scale dp above the top of the background
                // card. An offset does not change the layout size, so neighbours do not move to
                // make room.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(largeAvatar)
                        .crossfade(true)
                        .build(),
                    contentDescription = featuredLarge?.agentName,
                    modifier = Modifier
                        .size(largeAvatarSize)
                        .align(Alignment.TopEnd)
                        .offset(y = -avatarOffset),
                    contentScale = ContentScale.Crop
                )
            } else {
                // Only the large card has a bundled fallback image. The small cards draw no avatar
                // when theirs is missing.
                Image(
                    painter = painterResource(id = R.drawable.ic_agent_default),
                    contentDescription = null,
                    modifier = Modifier
                        .size(largeAvatarSize)
                        .align(Alignment.TopEnd)
                        .offset(y = -avatarOffset),
                    contentScale = ContentScale.Fit
                )
            }
        }

        // Two equal-weight boxes share this column's height after subtracting one scaled gap. Each
        // small card is therefore roughly half the large card's height.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(gap),
            horizontalAlignment = Alignment.Start
        ) {
            // This box takes half the column through weight but sets no explicit width. Its size
            // comes from its fillMaxSize children, which fill the column's width.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clickable { featuredSmall1?.let { onAgentClick(it) } },
                contentAlignment = Alignment.TopStart
            ) {
                Box(
                    modifier = Modifier.fillMaxSize().padding(top = cardTopInset),
                    contentAlignment = Alignment.TopStart
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.bg_featured_small),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.FillBounds
                    )
                    Column(
                        modifier = Modifier.fillMaxSize().padding(10.dp),
                        verticalArrangement = Arrangement.Bottom,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = featuredSmall1?.agentName ?: "AI搜索",
                            color = Color(0xFF1A1A1A),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.height(0.67.dp))
                        Text(
                            text = featuredSmall1?.agentDescription ?: "",
                            color = Color(0xFF1A1A1A),
                            fontSize = 11.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
                // The same rule as the large avatar applies: avatar first, configs.avatar only
                // when avatar is null. Here an empty result simply draws nothing.
                val small1Avatar = featuredSmall1?.avatar ?: featuredSmall1?.configs?.avatar
                if (!small1Avatar.isNullOrEmpty()) {
                    // Besides the upward shift, the small avatars move right by avatarOffset, so
                    // they extend past the card's right edge into the row's horizontal padding.
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(small1Avatar)
                            .crossfade(true)
                            .build(),
                        contentDescription = featuredSmall1?.agentName,
                        modifier = Modifier
                            .size(smallAvatarSize)
                            .align(Alignment.TopEnd)
                            .offset(x = avatarOffset, y = -avatarOffset),
                        contentScale = ContentScale.Crop
                    )
                }
            }
            // This card repeats the first small card for the third featured agent, with its own
            // fallback title and a one-line description.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clickable { featuredSmall2?.let { onAgentClick(it) } },
                contentAlignment = Alignment.TopStart
            ) {
                Box(
                    modifier = Modifier.fillMaxSize().padding(top = cardTopInset),
                    contentAlignment = Alignment.TopStart
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.bg_featured_small),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.FillBounds
                    )
                    Column(
                        modifier = Modifier.fillMaxSize().padding(10.dp),
                        verticalArrangement = Arrangement.Bottom,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = featuredSmall2?.agentName ?: "灵魂画手",
                            color = Color(0xFF1A1A1A),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.height(0.67.dp))
                        Text(
                            text = featuredSmall2?.agentDescription ?: "",
                            color = Color(0xFF1A1A1A),
                            fontSize = 11.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
                val small2Avatar = featuredSmall2?.avatar ?: featuredSmall2?.configs?.avatar
                if (!small2Avatar.isNullOrEmpty()) {
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(small2Avatar)
                            .crossfade(true)
                            .build(),
                        contentDescription = featuredSmall2?.agentName,
                        modifier = Modifier
                            .size(smallAvatarSize)
                            .align(Alignment.TopEnd)
                            .offset(x = avatarOffset, y = -avatarOffset),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }
    }
}

/**
 * Tag 标签按钮列表（横向滚动）
 */
@Composable
fun TagChipsRow(
    tags: List<AgentTag>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    horizontalPadding: Dp = 16.dp
) {
    // This uses the same 393dp-based scaling as the featured section. Chip size, icon size and
    // spacing grow with screen width, while the 14sp label does not.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val scale = screenWidthDp / 393f

    // The chip width is fixed, not fitted to the text. A tag name wider than about 88·scale dp,
    // minus any icon, is cut by the chip's bounds.
    val tagItemWidth = (88 * scale).dp
    val tagItemHeight = (32 * scale).dp
    val tagIconSize = (8 * scale).dp

    LazyRow(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        contentPadding = PaddingValues(horizontal = horizontalPadding),
        horizontalArrangement = Arrangement.spacedBy((4 * scale).dp)
    ) {
        // Selection is matched by list position. A selectedIndex outside 0 until tags.size
        // highlights no chip, and onSelect reports the tapped index, not the tag's id.
        itemsIndexed(tags) { index, tag ->
            val isSelected = index == selectedIndex
            // The corner radius is half the height, which makes each chip pill-shaped. Clipping
            // before the background and clickable keeps the black fill and the ripple inside that
            // shape.
            Box(
                modifier = Modifier
                    .width(tagItemWidth)
                    .height(tagItemHeight)
                    .clip(RoundedCornerShape(tagItemHeight / 2))
                    .background(
                        if (isSelected) Color.Black
                        else Color.Transparent
                    )
                    .clickable { onSelect(index) },
                contentAlignment = Alignment.Center
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon and its 2·scale dp spacer are added only when tagIcon is non-empty.
                    // Chips without an icon keep their label centred on its own.
                    if (!tag.tagIcon.isNullOrEmpty()) {
                        AsyncImage(
                            model = ImageRequest.Builder(LocalContext.current)
                                .data(tag.tagIcon)
                                .crossfade(true)
                                .build(),
                            contentDescription = null,
                            modifier = Modifier.size(tagIconSize),
                            contentScale = ContentScale.Fit
                        )
                        Spacer(modifier = Modifier.width((2 * scale).dp))
                    }
                    Text(
                        text = tag.tag,
                        color = if (isSelected) Color.White else Color(0xFF1A1A1A),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}

/**
 * 网格卡片
 * 样式：大图在上，名称和描述在下，右侧通话按钮也会触发回调
 */
@Composable
fun AgentGridItem(
    agent: Agent,
    onClick: () -> Unit = {}
) {
    // The shadow is applied before the rounded white background, so it traces the 8dp corners.
    // clickable comes before padding, so the 10dp bottom padding is part of the click target too.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = 2.dp,
                shape = RoundedCornerShape(8.dp),
                ambientColor = Color(0x33FEE4E4),
                spotColor = Color(0x33FEE4E4)
            )
            .background(
                color = Color.White,
                shape = RoundedCornerShape(8.dp)
            )
            .clickable { onClick() }
            .padding(bottom = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // aspectRatio takes width divided by height, so a value below 1 makes the image taller
        // than it is wide. A 160dp-wide cell gets an image about 277dp tall.
        val imageModifier = Modifier
            .fillMaxWidth()
            .aspectRatio(0.5783972f)
            .clip(RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp))
        // The grid and list items read agentIcon, while the featured cards read avatar or
        // configs.avatar. The same agent can therefore show different images in the two places.
        if (agent.agentIcon.isNotEmpty()) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(agent.agentIcon)
                    .crossfade(true)
                    .build(),
                contentDescription = agent.agentName,
                modifier = imageModifier,
                contentScale = ContentScale.Crop
            )
        } else {
            Image(
                painter = painterResource(id = R.drawable.ic_agent_default),
                contentDescription = agent.agentName,
                modifier = imageModifier,
                contentScale = ContentScale.Crop
            )
        }

        Spacer(modifier = Modifier.height(6.dp))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = agent.agentName,
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 16.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = agent.agentDescription,
                    color = Color.Gray,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // This button sits inside the card's clickable area but takes the tap itself, so the
            // card's handler does not also run. Both paths end in the same onClick, so the call
            // button does nothing a card tap does not.
            Image(
                painter = painterResource(id = R.drawable.ic_call),
                contentDescription = "Call",
                modifier = Modifier
                    .padding(start = 8.dp)
                    .size(36.dp)
                    .clickable {
                        // Logged at debug level, with the agent's id and name, on each call-button
                        // tap.
                        Log.d("AgentListContent", "Call button clicked: agentId=${agent.id}, name=${agent.agentName}")
                        onClick()
                    }
            )
        }
    }
}

/**
 * 列表行（一般样式：圆形头像 + 名称和描述）
 */
@Composable
fun AgentListItem(
    agent: Agent,
    onClick: () -> Unit = {}
) {
    // As in the grid card, clickable comes before the 18dp padding, so the whole padded row height
    // responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(vertical = 18.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A non-empty agentIcon is loaded and cropped into a 56dp circle. An empty one gets a grey
        // circle of the same size with a 40dp default icon, which keeps row alignment the same.
        if (agent.agentIcon.isNotEmpty()) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(agent.agentIcon)
                    .crossfade(true)
                    .build(),
                contentDescription = agent.agentName,
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        } else {
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(Color(0xFFF5F5F5)),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_agent_default),
                    contentDescription = null,
                    modifier = Modifier.size(40.dp),
                    contentScale = ContentScale.Fit
                )
            }
        }

        Spacer(modifier = Modifier.width(12.dp))

        // weight(1f) lets the text take all the width left after the avatar and spacer. Long
        // descriptions wrap to two lines and end with an ellipsis, and names have no line limit.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = agent.agentName,
                color = Color(0xFF1A1A1A),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                text = agent.agentDescription,
                color = Color(0xFF1A1A1A),
                fontSize = 14.sp,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}

/**
 * The preview uses a 393dp width, which matches the scaling baseline, so every scaled size here
 * equals its base number.
 */
@Composable
@Preview(showBackground = true, widthDp = 393, heightDp = 852)
private fun AgentListContentPreview() {
    val sampleAgent = Agent(
        id = "1",
        agentName = "星河AI助手",
        agentDescription = "你的专属AI智能体，可以陪你聊天、回答问题",
        agentIcon = "",
        agentStyle = "",
        configs = null,
        cozeMethod = "",
        createTime = "",
        enable = 1
    )
    // copy gives each sample a distinct id from 1 to 6. Without distinct ids, the featured filter
    // would drop all six from the list.
    val agents = (1..6).map { sampleAgent.copy(id = it.toString(), agentName = "智能体$it") }
    // The first three samples fill the featured cards. After the id filter, the list shows only
    // samples 4 to 6.
    val featuredAgents = agents.take(3)
    val tags = listOf(
        AgentTag(id = "0", rank = 0, tag = "全部", updateTime = null),
        AgentTag(id = "1", rank = 1, tag = "语音聊天", updateTime = null),
        AgentTag(id = "2", rank = 2, tag = "AI绘画", updateTime = null)
    )
    AgentListContent(
        featuredAgents = featuredAgents,
        listAgents = agents,
        tags = tags,
        selectedTagIndex = 0
    )
}

/**
 * This second preview shows the grid layout with the second chip selected. It uses the same six
 * samples, each with its own description text.
 */
@Composable
@Preview(showBackground = true, widthDp = 393, heightDp = 852)
private fun AgentListContentVoiceChatPreview() {
    val sampleAgent = Agent(
        id = "1",
        agentName = "星河AI助手",
        agentDescription = "你的专属AI智能体，可以陪你聊天、回答问题",
        agentIcon = "",
        agentStyle = "",
        configs = null,
        cozeMethod = "",
        createTime = "",
        enable = 1
    )
    // Descriptions differ per sample so that one-line truncation in the grid cards and small
    // featured cards can be checked.
    val agents = (1..6).map {
        sampleAgent.copy(id = it.toString(), agentName = "智能体$it", agentDescription = "这是智能体$it 的描述")
    }
    val featuredAgents = agents.take(3)
    val tags = listOf(
        AgentTag(id = "0", rank = 0, tag = "全部", updateTime = null),
        AgentTag(id = "1", rank = 1, tag = "语音聊天", updateTime = null),
        AgentTag(id = "2", rank = 2, tag = "AI绘画", updateTime = null)
    )
    // showEmpty is left false, so an empty result would show no message. selectedTagIndex 1
    // highlights the second chip.
    AgentListContent(
        featuredAgents = featuredAgents,
        listAgents = agents,
        showAsGrid = true,
        tags = tags,
        selectedTagIndex = 1
    )
}
