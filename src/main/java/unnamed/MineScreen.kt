/*
 * Builds the Mine tab from MineViewModel's flows. Logged out, it shows a login prompt; logged in,
 * it shows one scrolling page with the user header, stats, shortcut entries, five list tabs and,
 * under the collection tab, three sub-tabs. The tab and sub-tab indices live in remembered int
 * states, and a keyed effect turns each change into the matching load call. A scroll collector,
 * handed the paging flags, drives further loads as the page scrolls. The pay-result receiver and
 * the logout watcher are set up before the login check, so both run in either state.
 */
package unnamed

import android.content.Context
import android.content.IntentFilter
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.ralsario.xieer.wxapi.WXPayEntryActivity
import com.renlavo.xer.ui.MineViewModel

/** One cell of the note grids: cover, title and a count. */
private data class MineGridCell(val noteId: Int?, val publishType: Int?, val cover: String?, val title: String?, val count: Int?)

/**
 * Labels in index order. The index is what tab holds and what both the load effect and the list
 * switch branch on: 0 notes, 1 topics, 2 collections, 3 comments, 4 likes.
 */
private val mineTabs = listOf("笔记", "话题", "收藏", "评论", "喜欢")
/**
 * Collection sub-tabs by index. Index 0 passes null and index 1 passes 2 to setCollectPublishType,
 * while index 2 switches the list to house rows.
 */
private val collectTabs = listOf("全部", "视频", "房源")

/**
 * The Mine tab. Logged out: a login prompt (onSecondAction = the graph's onLogin). Logged in: the
 * user (head image, name, invite code, PLUS), the stats (UserStatsRepository), entries to the star
 * zone, Xiedou, common info, interests and settings, and the user's lists with paging: notes (0),
 * followed topics (1), collections (2: all / videos / houses), commented notes (3), liked notes (4).
 * onFirstAction (the graph's onLogout) runs when the user goes from logged in to logged out.
 */
@Composable
fun MineScreen(
    navigator: NavHostController,
    onFirstAction: () -> Unit,
    onSecondAction: () -> Unit,
    viewModel: MineViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    /**
     * collectAsState keeps collecting for as long as the screen stays in composition, whatever the
     * lifecycle state.
     */
    val isLoggedIn by viewModel.isLoggedIn.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    val userStats by viewModel.userStats.collectAsState()
    val isPlusMember by viewModel.isPlusMember.collectAsState()
    val memberLevelId by viewModel.memberLevelId.collectAsState()

    /**
     * -1 means no login state has been seen yet, so the first emission can never count as a
     * logout; after that, 1 and 0 record the last value.
     */
    val wasLoggedIn = remember { mutableIntStateOf(-1) }
    LaunchedEffect(isLoggedIn) {
        // Fires only on a change from true to false. For example, starting logged out, -1 stays
        // silent and stores 0; logging in stores 1; logging out then sees 1 with false, so
        // onFirstAction runs and 0 is stored.
        if (wasLoggedIn.intValue == 1 && !isLoggedIn) onFirstAction()
        wasLoggedIn.intValue = if (isLoggedIn) 1 else 0
    }

    // WXPayEntryActivity's PAY_RESULT broadcast, registered while this screen is shown.
    DisposableEffect(context) {
        val receiver = PaymentResultReceiver()
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action. Because the effect
        // is keyed on context, registration repeats only when the context changes.
        ContextCompat.registerReceiver(
            context,
            receiver,
            IntentFilter(WXPayEntryActivity.ACTION_PAY_RESULT),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // The block's last value is the effect's dispose result. Compose runs it when the screen
        // leaves composition or the context key changes, and it is given the same context and
        // receiver that were registered.
        ReceiverDisposer(context, receiver)
    }

    /**
     * Returning here skips every remember below, so tab and collectTab are dropped on logout and
     * start again at 0 after the next login. The two effects above sit before this line, so they
     * stay active in both states.
     */
    if (!isLoggedIn) {
        MineLoggedOut(onLogin = onSecondAction)
        return
    }

    val tab = remember { mutableIntStateOf(0) }
    /**
     * The sub-tab survives switches between main tabs, so going back to tab 2 shows the last
     * chosen sub-tab.
     */
    val collectTab = remember { mutableIntStateOf(0) }

    /**
     * On every resume, the profile is refreshed and the note list is reloaded with true, whichever
     * tab is showing.
     */
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        viewModel.refreshUserInfo()
        viewModel.loadMyNoteList(true)
    }
    /**
     * Keyed on both indices, so this runs on first composition and again when either index
     * changes. A sub-tab change made while another tab is showing also reruns the load for that
     * tab. Paged lists are called with true; topics and houses take no argument.
     */
    LaunchedEffect(tab.intValue, collectTab.intValue) {
        when (tab.intValue) {
            0 -> viewModel.loadMyNoteList(true)
            1 -> viewModel.loadTopicLikeList()
            2 -> when (collectTab.intValue) {
                // Index 2 falls through to else and loads the collected houses instead of notes.
                0 -> viewModel.setCollectPublishType(null)
                1 -> viewModel.setCollectPublishType(2)
                else -> viewModel.loadCollectedHouses()
            }
            3 -> viewModel.loadMyCommentList(true)
            4 -> viewModel.loadMyLikeList(true)
        }
    }

    /**
     * These stay as State objects rather than delegated values. That way, the collector created
     * once below reads the current flags at each scroll event, not the ones from the first
     * composition.
     */
    val noteHasMore = viewModel.hasMoreMyNotes.collectAsState()
    val noteLoading = viewModel.isLoadingMyNotes.collectAsState()
    val noteLoadingMore = viewModel.isLoadingMoreMyNotes.collectAsState()
    val collectHasMore = viewModel.hasMoreCollect.collectAsState()
    val collectLoading = viewModel.isLoadingCollect.collectAsState()
    val collectLoadingMore = viewModel.isLoadingMoreCollect.collectAsState()
    val commentHasMore = viewModel.hasMoreComment.collectAsState()
    val commentLoading = viewModel.isLoadingComment.collectAsState()
    val commentLoadingMore = viewModel.isLoadingMoreComment.collectAsState()
    val likeHasMore = viewModel.hasMoreLike.collectAsState()
    val likeLoading = viewModel.isLoadingLike.collectAsState()
    val likeLoadingMore = viewModel.isLoadingMoreLike.collectAsState()

    val scrollState = rememberScrollState()
    /**
     * Keyed on scrollState, which rememberScrollState keeps across recompositions, so the
     * collection starts only once. snapshotFlow emits every new scroll offset to
     * MineScreenCollector, which is also given both tab states.
     */
    LaunchedEffect(scrollState) {
        snapshotFlow { scrollState.value }.collect(
            MineScreenCollector(
                scrollState, viewModel, tab,
                noteHasMore, noteLoading, noteLoadingMore,
                collectHasMore, collectLoading, collectLoadingMore, collectTab,
                commentHasMore, commentLoading, commentLoadingMore,
                likeHasMore, likeLoading, likeLoadingMore
            )
        )
    }

    val myNotes by viewModel.myNoteList.collectAsState()
    val topics by viewModel.topicLikeList.collectAsState()
    val collects by viewModel.collectList.collectAsState()
    val houses by viewModel.collectedHouses.collectAsState()
    val comments by viewModel.myCommentList.collectAsState()
    val likes by viewModel.myLikeList.collectAsState()

    /**
     * The whole page, lists included, scrolls as one Column. Lists are therefore drawn with
     * forEach and MineGrid rather than lazy lists, and scrollState spans the full content height.
     */
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF7F7F7))
            .verticalScroll(scrollState)
    ) {
        // Header
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Color(0xFFFFE3E8), Color(0xFFF7F7F7))))
                .statusBarsPadding()
                .padding(start = 16.dp, end = 16.dp, top = 48.dp, bottom = 12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null headImgPath leaves only the grey background. Tapping the avatar opens the
                // same edit-profile route as the button on the right.
                AsyncImage(
                    model = user?.headImgPath,
                    contentDescription = "头像",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .size(64.dp)
                        .clip(CircleShape)
                        .background(Color(0xFFEEEEEE))
                        .clickable { navigator.navigate(AppRoute.EDIT_PROFILE.route) }
                )
                Spacer(modifier = Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Shows 未设置昵称 when the name is null or empty.
                        Text(
                            text = user?.name.orEmpty().ifEmpty { "未设置昵称" },
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color(0xFF1A1A1A),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        if (isPlusMember) {
                            Spacer(modifier = Modifier.width(6.dp))
                            Text(
                                text = "PLUS",
                                fontSize = 10.sp,
                                color = Color(0xFFFFE6B3),
                                modifier = Modifier
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(Color(0xFF1A1A1A))
                                    .padding(horizontal = 4.dp, vertical = 1.dp)
                            )
                        }
                    }
                    // A null userCode shows the label with nothing after it.
                    Text(text = "邀请码 ${user?.userCode.orEmpty()}", fontSize = 12.sp, color = Color(0xFF999999))
                    // The level line appears only when memberLevelId is non-null.
                    if (memberLevelId != null) {
                        Text(text = "会员等级 $memberLevelId", fontSize = 12.sp, color = Color(0xFF999999))
                    }
                }
                Text(
                    text = "编辑资料",
                    fontSize = 12.sp,
                    color = Color(0xFF666666),
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.White)
                        .clickable { navigator.navigate(AppRoute.EDIT_PROFILE.route) }
                        .padding(horizontal = 10.dp, vertical = 4.dp)
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            // When userStats is null, every counter shows 0.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceAround) {
                MineStat("获赞", userStats?.likeCount ?: 0)
                MineStat("收藏", userStats?.collectNum ?: 0)
                MineStat("粉丝", userStats?.fansCount ?: 0)
                MineStat("分享", userStats?.shareCount ?: 0)
            }
        }

        // Entries
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.White)
                .padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceAround
        ) {
            // Each entry pushes its route onto navigator's back stack.
            MineEntry("我的星域") { navigator.navigate(AppRoute.MY_STAR_ZONE.route) }
            MineEntry("我的槭豆") { navigator.navigate(AppRoute.XIEDOU.route) }
            MineEntry("常用信息") { navigator.navigate(AppRoute.COMMON_INFO.route) }
            MineEntry("兴趣偏好") { navigator.navigate(AppRoute.INTEREST_SELECTION.route) }
            MineEntry("设置") { navigator.navigate(AppRoute.SETTINGS.route) }
        }

        // Tabs
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(18.dp)
        ) {
            // Tapping a label stores its index, and the load effect and the list switch below
            // follow that change. The selected label is drawn larger, bold and darker.
            mineTabs.forEachIndexed { index, label ->
                val selected = tab.intValue == index
                Text(
                    text = label,
                    fontSize = if (selected) 16.sp else 15.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    color = if (selected) Color(0xFF1A1A1A) else Color(0xFF999999),
                    modifier = Modifier.clickable { tab.intValue = index }
                )
            }
        }
        // Sub-tab chips appear only on the collection tab, but the chosen sub-tab stays in
        // collectTab after leaving it.
        if (tab.intValue == 2) {
            Row(modifier = Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                collectTabs.forEachIndexed { index, label ->
                    val selected = collectTab.intValue == index
                    Text(
                        text = label,
                        fontSize = 12.sp,
                        color = if (selected) Color.White else Color(0xFF666666),
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .background(if (selected) Color(0xFFFF5272) else Color.White)
                            .clickable { collectTab.intValue = index }
                            .padding(horizontal = 12.dp, vertical = 4.dp)
                    )
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
        }

        // A local helper shared by every grid click. A null noteId does nothing and a null
        // publishType becomes 1; for example, noteId 42 with no type opens
        // note_detail/42?publishType=1.
        fun openNote(noteId: Int?, publishType: Int?) {
            if (noteId != null) navigator.navigate("note_detail/$noteId?publishType=${publishType ?: 1}")
        }

        // The branches mirror the indices used by the load effect; else covers tab 4.
        when (tab.intValue) {
            // Notes use numberOfcollect as the heart count. The loading flag combines the
            // first-page and next-page flags, so the empty text waits until both are false.
            0 -> MineGrid(
                myNotes.map { MineGridCell(it.noteId, it.publishType, it.pictureUrl, it.noteTitle, it.numberOfcollect) },
                noteLoading.value || noteLoadingMore.value,
                "还没有发布笔记"
            ) { openNote(it.noteId, it.publishType) }
            1 -> Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                // Topics pass no loading state, so the empty text depends only on the list being
                // empty.
                if (topics.isEmpty()) MineEmpty("还没有关注话题")
                // Tapping a row opens topic_detail/<topicId>; a null topicId makes the tap do
                // nothing. A null noteNum shows as 0.
                topics.forEach { topic ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color.White)
                            .clickable { topic.topicId?.let { navigator.navigate("topic_detail/$it") } }
                            .padding(12.dp)
                    ) {
                        Text(text = "#${topic.topicName.orEmpty()}", fontSize = 14.sp, color = Color(0xFF1A1A1A), modifier = Modifier.weight(1f))
                        Text(text = "${topic.noteNum ?: 0} 篇笔记", fontSize = 12.sp, color = Color(0xFF999999))
                    }
                }
            }
            // Sub-tab 2 replaces the grid with house rows. Sub-tabs 0 and 1 share one grid fed by
            // collectList, whose content the load effect set.
            2 -> if (collectTab.intValue == 2) {
                Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                    if (houses.isEmpty()) MineEmpty("还没有收藏房源")
                    // Tapping a row passes ahrId as text to the house detail launcher, or null
                    // when ahrId is null.
                    houses.forEach { house ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(Color.White)
                                .clickable { HomestayNavigator.HouseDetailLauncher.open(context, house.ahrId?.toString()) }
                                .padding(10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            AsyncImage(
                                model = house.ahrCover,
                                contentDescription = house.ahrTitle,
                                contentScale = ContentScale.Crop,
                                modifier = Modifier.width(80.dp).aspectRatio(4f / 3f).clip(RoundedCornerShape(6.dp))
                            )
                            Spacer(modifier = Modifier.width(10.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                Text(text = house.ahrTitle.orEmpty(), fontSize = 14.sp, maxLines = 1)
                                Text(text = "${house.ahrZone.orEmpty()} · ${house.ahrCommunity.orEmpty()}", fontSize = 12.sp, color = Color(0xFF999999))
                            }
                            // This has its own clickable inside the row's clickable, so a tap here
                            // calls toggleHouseCollect instead of opening the detail. The 6dp
                            // padding comes after clickable, so it lies inside the tap area.
                            Text(
                                text = "取消收藏",
                                fontSize = 12.sp,
                                color = Color(0xFF999999),
                                modifier = Modifier.clickable {
                                    // A null houseId makes the tap do nothing. The callback's
                                    // message is passed to showToast, which skips null.
                                    house.houseId?.let { id ->
                                        viewModel.toggleHouseCollect(id, true) { _, msg -> showToast(context, msg) }
                                    }
                                }.padding(6.dp)
                            )
                        }
                    }
                }
            } else {
                // Collection cells pass a null count, so MineGrid draws no heart line for them.
                MineGrid(
                    collects.map { MineGridCell(it.noteId, it.publishType, it.pictureUrl, it.noteTitle, null) },
                    collectLoading.value || collectLoadingMore.value,
                    "还没有收藏"
                ) { openNote(it.noteId, it.publishType) }
            }
            // Comment cells have a null title, so their title line is empty; the count shown is
            // likesTotality.
            3 -> MineGrid(
                comments.map { MineGridCell(it.noteId, it.publishType, it.pictureUrl, null, it.likesTotality) },
                commentLoading.value || commentLoadingMore.value,
                "还没有评论"
            ) { openNote(it.noteId, it.publishType) }
            else -> MineGrid(
                likes.map { MineGridCell(it.noteId, it.publishType, it.pictureUrl, it.noteTitle, it.likesTotality) },
                likeLoading.value || likeLoadingMore.value,
                "还没有喜欢的笔记"
            ) { openNote(it.noteId, it.publishType) }
        }
        Spacer(modifier = Modifier.height(24.dp))
    }
}

/**
 * A null message shows no toast.
 */
private fun showToast(context: Context, message: String?) {
    if (message != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

@Composable
private fun MineLoggedOut(onLogin: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFFF7F7F7)).statusBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Box(modifier = Modifier.size(72.dp).clip(CircleShape).background(Color(0xFFE0E0E0)))
        Spacer(modifier = Modifier.height(16.dp))
        Text(text = "登录后查看我的主页", fontSize = 15.sp, color = Color(0xFF666666))
        Spacer(modifier = Modifier.height(20.dp))
        Button(
            onClick = onLogin,
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF5272)),
            modifier = Modifier.width(200.dp).height(44.dp)
        ) { Text("登录/注册", color = Color.White, fontSize = 16.sp) }
    }
}

@Composable
private fun MineStat(label: String, count: Int) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = count.toString(), fontSize = 17.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1A1A1A))
        Text(text = label, fontSize = 12.sp, color = Color(0xFF999999))
    }
}

@Composable
private fun MineEntry(label: String, onClick: () -> Unit) {
    Text(
        text = label,
        fontSize = 13.sp,
        color = Color(0xFF333333),
        modifier = Modifier.clickable(onClick = onClick).padding(6.dp)
    )
}

@Composable
private fun MineEmpty(text: String) {
    Box(modifier = Modifier.fillMaxWidth().height(120.dp), contentAlignment = Alignment.Center) {
        Text(text = text, fontSize = 13.sp, color = Color(0xFF999999))
    }
}

/** Two-column grid of note cells inside the scrolling page (rows of two). */
@Composable
private fun MineGrid(cells: List<MineGridCell>, loading: Boolean, emptyText: String, onClick: (MineGridCell) -> Unit) {
    Column(modifier = Modifier.padding(horizontal = 12.dp)) {
        // The empty text is held back while loading, so an empty list that is still loading shows
        // only the spinner at the bottom.
        if (cells.isEmpty() && !loading) MineEmpty(emptyText)
        // chunked(2) builds rows of two; for example, 5 cells give rows of 2, 2 and 1.
        cells.chunked(2).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth()) {
                // Each cell takes weight 1, which is half of a full row.
                row.forEach { cell ->
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(4.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color.White)
                            .clickable { onClick(cell) }
                    ) {
                        // Covers are cropped to a 3:4 box, so every cell in a row has the same
                        // image height.
                        AsyncImage(
                            model = cell.cover,
                            contentDescription = cell.title,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxWidth().aspectRatio(3f / 4f).background(Color(0xFFEEEEEE))
                        )
                        Text(
                            text = cell.title.orEmpty(),
                            fontSize = 13.sp,
                            color = Color(0xFF1A1A1A),
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp)
                        )
                        // The heart line appears only when count is non-null; a count of 0 still
                        // shows as ♥ 0.
                        if (cell.count != null) {
                            Text(
                                text = "♥ ${cell.count}",
                                fontSize = 11.sp,
                                color = Color(0xFF999999),
                                modifier = Modifier.padding(start = 8.dp, bottom = 6.dp)
                            )
                        }
                    }
                }
                // A lone cell in the last row gets a weighted Spacer beside it, so it keeps half
                // width instead of stretching across the row.
                if (row.size == 1) Spacer(modifier = Modifier.weight(1f))
            }
        }
        // The spinner sits below the last row, so cells already loaded stay visible while the next
        // page loads.
        if (loading) {
            Box(modifier = Modifier.fillMaxWidth().height(60.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp, color = Color(0xFFFF5272))
            }
        }
    }
}
