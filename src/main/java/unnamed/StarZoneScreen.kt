/*
 * Renders the current user's profile page. The header draws forum profile data, falling back to
 * the account user and to stats. Below it, a two-tab area shows the user's notes or recommended
 * houses, a back bar slides in after scrolling, and a dialog confirms note deletion.
 * MyStarZoneScreen collects every value from MineViewModel, starts loads from LaunchedEffects and
 * hands callbacks to StatItem, TabItem and MyNoteGridContent, which only lay out content and
 * report clicks. Navigation passes data by route arguments and by savedStateHandle entries: the
 * video id/cover lists and the note being edited. A delete request travels from a grid item
 * through two remembered state holders into the dialog, which calls the view model and shows a
 * toast with the result.
 */
package unnamed

import android.util.Log
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.ui.MineViewModel

@Composable
fun MyStarZoneScreen(navController: NavController) {
    // hiltViewModel() resolves the instance from the current LocalViewModelStoreOwner, so the same
    // MineViewModel and its StateFlows survive recomposition of this screen.
    val viewModel: MineViewModel = hiltViewModel()
    // Each collectAsState below subscribes to a view-model flow and recomposes the screen on every
    // new value; the header and tabs read only these snapshots, never the view model directly.
    val userInfo by viewModel.currentUser.collectAsState()
    val userStats by viewModel.userStats.collectAsState()
    val forumUserInfo by viewModel.forumUserInfo.collectAsState()
    val myNoteList by viewModel.myNoteList.collectAsState()
    val isLoadingNotes by viewModel.isLoadingMyNotes.collectAsState()
    val recommendedHouses by viewModel.recommendedHouses.collectAsState()
    val isLoadingHouses by viewModel.isLoadingRecommendedHouses.collectAsState()

    // 计算推荐房源总数
    val recommendedHouseCount = forumUserInfo?.userMap?.houseNumber ?: 0

    // Keyed on Unit, so this runs once when the screen enters composition. Because selectedTab
    // starts at 0, the tab effect further down also calls loadMyNoteList during that same first
    // composition.
    LaunchedEffect(Unit) {
        viewModel.fetchForumUserInfo()
        viewModel.loadMyNoteList()
    }

    // Avatar source order: the forum profile image, then the account image, else null. takeIf
    // turns an empty string into null so it falls through; for example, forum "" and account
    // "a.png" gives "a.png", and both empty gives null, which selects the default drawable below.
    val currentUrl = forumUserInfo?.userMap?.headImgPath?.takeIf { it.isNotEmpty() } 
        ?: userInfo?.headImgPath?.takeIf { it.isNotEmpty() }
        
    // Unlike the avatar, only null falls through here, so an empty forum name is displayed as
    // empty rather than replaced by the account name or "用户".
    val userName = forumUserInfo?.userMap?.name
        ?: userInfo?.name
        ?: "用户"

    val userCode = userInfo?.userCode

    // Shown under the name only when non-null and non-empty; there is no fallback to the account
    // user.
    val userIntro = forumUserInfo?.userMap?.userMessage
    // Each counter takes the first non-null of forum value, stats value, then 0. Example: forum
    // likes null and stats likeCount 12 gives 12; both null gives 0. A forum value of 0 is kept
    // and hides the stats value.
    val likeCount = forumUserInfo?.userMap?.userLikesNum ?: userStats?.likeCount ?: 0
    val shareCount = forumUserInfo?.userMap?.userShareNum ?: userStats?.shareCount ?: 0
    val fansCount = forumUserInfo?.userMap?.userFansNum ?: userStats?.fansCount ?: 0
    // Null interest data becomes an empty list, so the tag row then shows only the "设置兴趣 >"
    // button.
    val interestList = forumUserInfo?.userInterestList ?: emptyList()

    val context = LocalContext.current
    // The same ScrollState drives the page's vertical scroll and the sticky-bar visibility.
    // scrollState.value is in pixels, so the 200 threshold depends on screen density rather than
    // on dp.
    val scrollState = rememberScrollState()

    // 滚动超过 200 像素时显示吸顶导航条
    val topBarVisible = scrollState.value > 200

    // These two states move together: the delete button sets the note and then the flag, and every
    // close path clears both. The dialog below renders only when both are set.
    val showDeleteDialog = remember { mutableStateOf(false) }
    // Holds the note pending deletion, so the dialog can build its title text and read the noteId
    // to delete.
    val selectedNoteForDelete = remember { mutableStateOf<FollowUserNote?>(null) }


    // Children of this Box are drawn in order: the scrolling page first, then the sticky back bar,
    // then the dialog. Later children sit on top, which is why the bar can overlay the scrolled
    // content.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF5F5F5))
    ) {
        // The page scrolls as a single Column. In the header Box, the background AsyncImage and
        // the 30% black mask use matchParentSize, so the header's height comes from the content
        // column alone. The background loads the avatar URL, or the default drawable, at 50×50 px
        // with hardware bitmaps off, then crops it to fill the header.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
        ) {
            // Header Area - 头部区域
            Box(modifier = Modifier.fillMaxWidth()) {
                // Background Layer - 背景图层
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(currentUrl ?: AppDrawables.defaultAvatar)
                        .size(50, 50)
                        .allowHardware(false)
                        .crossfade(true)
                        .build(),
                    contentDescription = "Background",
                    modifier = Modifier
                        .fillMaxWidth()
                        .matchParentSize(),
                    contentScale = ContentScale.Crop
                )
                // Mask Layer - 遮罩层，用于降低背景图片的透明度
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .matchParentSize()
                        .background(Color.Black.copy(alpha = 0.3f))
                )
                // Content Layer - 内容层，显示用户头像、昵称等信息
                Column(modifier = Modifier.fillMaxWidth()) {
                    // Back pops this entry off the NavController stack. The 40dp top padding keeps
                    // the button clear of the status-bar area, matching the sticky bar below.
                    IconButton(
                        onClick = { navController.popBackStack() },
                        modifier = Modifier.padding(start = 16.dp, top = 40.dp)
                    ) {
                        // A null contentDescription means accessibility services announce nothing
                        // for this button's icon.
                        Icon(
                            imageVector = IconCatalog.back.icon(),
                            contentDescription = null
                        )
                    }

                    // User Info Row
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // Avatar
                        if (currentUrl != null) {
                            // Only reached when currentUrl is non-null. The placeholder shows
                            // while loading, and the error painter covers a failed download, so
                            // the circle is never blank.
                            AsyncImage(
                                model = currentUrl,
                                contentDescription = "Avatar",
                                modifier = Modifier
                                    .size(80.dp)
                                    .clip(CircleShape)
                                    .border(2.dp, Color.White, CircleShape),
                                placeholder = painterResource(AppDrawables.defaultAvatar),
                                error = painterResource(AppDrawables.defaultAvatar),
                                contentScale = ContentScale.Crop
                            )
                        } else {
                            // No usable URL at all, so the bundled default avatar is drawn
                            // directly with the same size, clip and white border as the remote
                            // case.
                            Image(
                                painter = painterResource(AppDrawables.defaultAvatar),
                                contentDescription = "Avatar",
                                modifier = Modifier
                                    .size(80.dp)
                                    .clip(CircleShape)
                                    .border(2.dp, Color.White, CircleShape),
                                contentScale = ContentScale.Crop
                            )
                        }

                        // Fixed gap between the 80dp avatar and the name/badge column.
                        Spacer(modifier = Modifier.width(16.dp))

                        // Name above the role badge, both left-aligned next to the avatar.
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Uses the resolved userName, which can be the literal "用户" when
                            // neither source has a name.
                            Text(
                                text = userName,
                                fontSize = 20.sp,
                                color = Color.White,
                                fontWeight = FontWeight.Bold
                            )
                            // Small gap between the name and the fixed-size badge.
                            Spacer(modifier = Modifier.height(4.dp))
                            // Badge
                            Box(
                                modifier = Modifier
                                    .width(30.dp)
                                    .height(16.dp)
                                    .background(
                                        Color.White.copy(alpha = 0.2f),
                                        shape = RoundedCornerShape(2.dp)
                                    ),
                                contentAlignment = Alignment.Center
                            ) {
                                // Shows "房东" only when mercId is non-null and non-empty; null or
                                // "" both give "房客". The badge box is fixed at 30×16dp, so
                                // lineHeight 11sp and includeFontPadding=false keep the 11sp text
                                // from being clipped vertically.
                                Text(
                                    text = if (forumUserInfo?.userMap?.mercId != null && forumUserInfo?.userMap?.mercId?.isNotEmpty() == true) "房东" else "房客",
                                    fontSize = 11.sp,
                                    color = Color.White,
                                    lineHeight = 11.sp,
                                    style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
                                )
                            }
                        }
                    }

                    // User Intro
                    if (!userIntro.isNullOrEmpty()) {
                        // The isNullOrEmpty check above smart-casts userIntro to a non-null String
                        // here.
                        Text(
                            text = userIntro,
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                            color = Color.White,
                            fontSize = 14.sp
                        )
                    }

                    // Tags
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp)
                            .horizontalScroll(rememberScrollState()),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // One chip per interest, in list order. The row scrolls horizontally with
                        // its own remembered state, so long lists never wrap.
                        interestList.forEach { interest ->
                            Box(
                                modifier = Modifier
                                    .background(Color(0xFF46463D), RoundedCornerShape(20.dp))
                                    .padding(horizontal = 8.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // A null interestName renders as an empty chip rather than being
                                // skipped.
                                Text(
                                    text = interest.interestName ?: "",
                                    fontSize = 12.sp,
                                    color = Color.White
                                )
                            }
                            // Added after every chip, including the last, which also separates the
                            // last chip from the add button.
                            Spacer(modifier = Modifier.width(8.dp))
                        }

                        // Add interest button
                        Box(
                            modifier = Modifier
                                .width(68.dp)
                                .height(21.dp)
                                .background(Color(0xFF46463D), RoundedCornerShape(11.dp))
                                .border(0.5.dp, Color.White, RoundedCornerShape(11.dp))
                                .clickable {
                                    // Opens the interest selection screen by its route; the
                                    // interest list here refreshes only when forumUserInfo
                                    // changes.
                                    navController.navigate(AppRoute.INTEREST_SELECTION.route())
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "设置兴趣 >",
                                fontSize = 11.sp,
                                color = Color.White,
                                lineHeight = 11.sp,
                                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
                            )
                        }
                    }

                    // Spacing between the tag row and the stats/edit row.
                    Spacer(modifier = Modifier.height(20.dp))

                    // Stats row and edit profile button
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp)
                            .padding(bottom = 24.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // Stats Region
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(24.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Counts are shown as raw integers with no abbreviation, so large
                            // numbers widen the stats region and squeeze the edit button.
                            StatItem(likeCount.toString(), "点赞数")
                            // Share count from the same fallback chain as likes.
                            StatItem(shareCount.toString(), "分享数")
                            // Fan count from the same fallback chain as likes.
                            StatItem(fansCount.toString(), "家粉数")
                        }
                        // Edit profile button
                        Box(
                            modifier = Modifier
                                .width(128.dp)
                                .height(32.dp)
                                .background(Color(0xFF46463D), RoundedCornerShape(16.dp))
                                .border(0.5.dp, Color.White, RoundedCornerShape(16.dp))
                                .clickable {
                                    // Navigates to the profile editor; returning to this screen
                                    // does not rerun the Unit-keyed effect while it stays in
                                    // composition.
                                    navController.navigate(AppRoute.STAR_ZONE_EDIT_PROFILE.route())
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            // Label of the fixed 128×32dp edit button.
                            Text(
                                text = "编辑资料",
                                fontSize = 14.sp,
                                color = Color.White
                            )
                        }
                    }
                }
            }

            // Tabs and Grid Content Wrapper (White, Rounded Top)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 600.dp)
                    .background(
                        Color.White,
                        RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
                    )
            ) {
                // Tab index: 0 is notes and 1 is recommended houses. It uses remember, not
                // rememberSaveable, so it returns to 0 whenever this block leaves composition or
                // the activity is recreated.
                var selectedTab by remember { mutableIntStateOf(0) }

                // 监听 selectedTab 的变化，加载对应数据
                LaunchedEffect(selectedTab) {
                    // The effect is keyed on selectedTab, so it relaunches on every tab switch.
                    // Switching back to 0 reloads the notes, and every switch to 1 reloads the
                    // houses. Indices other than 0 and 1 do nothing.
                    when (selectedTab) {
                        // Notes tab: refresh the user's own note list.
                        0 -> {
                            viewModel.loadMyNoteList()
                        }
                        // Houses tab: the recommended houses are only requested once this tab is
                        // first chosen.
                        1 -> {
                            // The loading flag and list this call feeds are read in the houses
                            // branch below.
                            viewModel.loadRecommendedHouses()
                        }
                    }
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 20.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    // The notes label counts the list actually loaded. The houses label uses
                    // houseNumber from the forum profile instead, so it can differ from what the
                    // grid shows; for example, it can show "推荐房源 (5)" while the loaded list is
                    // still empty.
                    TabItem(
                        "Ta的动态 (${myNoteList.size})",
                        selectedTab == 0
                    ) { selectedTab = 0 }
                    // Selecting a tab only changes selectedTab; loading is left to the keyed
                    // effect above.
                    TabItem("推荐房源 ($recommendedHouseCount)", selectedTab == 1) { selectedTab = 1 }
                }

                // 根据选中的tab显示对应的内容
                when (selectedTab) {
                    // Priority is: spinner while loading, then the empty view, then the grid. Old
                    // notes therefore disappear behind the spinner during a reload.
                    0 -> {
                        // Ta的动态
                        if (isLoadingNotes) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(300.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                // A fixed 300dp box keeps the page height stable while loading.
                                CircularProgressIndicator(color = Color(0xFFFF6B35))
                            }
                        } else if (myNoteList.isEmpty()) {
                            // Shown only after loading finishes with no notes.
                            EmptyStateView("暂无Ta的动态")
                        } else {
                            // The note grid reports taps back here, and all navigation and dialog
                            // state stays in this screen.
                            MyNoteGridContent(
                                myNoteList, 
                                onItemClick = { note ->
                                    // 非图文类型按视频处理
                                    if (note.publishType != 1) {
                                        // Any note whose publishType is not 1 opens as video, but
                                        // the playlist keeps only publishType 2 notes with an id.
                                        // Example: types [1,2,2,3] with ids [10,11,12,13] give
                                        // videoIds [11,12]. Tapping note 13 still navigates with
                                        // publishType=2, although 13 is not in that list.
                                        val videoNotes = myNoteList.filter { 
                                            it.publishType == 2 && it.noteId != null 
                                        }
                                        // IntArray is a type SavedStateHandle can store. Since
                                        // videoNotes already excludes null ids, mapNotNull keeps
                                        // ids and covers the same length and order.
                                        val videoIds = videoNotes.mapNotNull { it.noteId }.toIntArray()
                                        // Wrapped in ArrayList because a SavedStateHandle value
                                        // must be a Bundle-compatible type. A null cover becomes
                                        // "" so the cover list stays index-aligned with videoIds.
                                        val videoCovers = ArrayList(videoNotes.map { noteItem ->
                                            noteItem.pictureUrl ?: ""
                                        })
                                        // The tapped note's own id becomes the route's start
                                        // position.
                                        val startId = note.noteId
                                        // Logs the start id and playlist size under the
                                        // MyStarZoneScreen_Video tag.
                                        Log.d("MyStarZoneScreen_Video", "Navigating to video: $startId, videoCount: ${videoIds.size}")
                                        // 保存视频列表到MY_STAR_ZONE页面的savedStateHandle
                                        try {
                                            // getBackStackEntry throws IllegalArgumentException
                                            // when no entry with that route is on the back stack.
                                            // The catch below handles that by writing to the
                                            // current entry instead.
                                            val myStarZoneEntry = navController.getBackStackEntry(AppRoute.MY_STAR_ZONE.route())
                                            myStarZoneEntry.savedStateHandle.set("starzone_video_ids", videoIds)
                                            myStarZoneEntry.savedStateHandle.set("starzone_video_covers", videoCovers)
                                        } catch (e: Exception) {
                                            // Writes the same two keys on the current entry, so
                                            // the data is still set before navigating.
                                            Log.e("MyStarZoneScreen_Video", "Failed to get MY_STAR_ZONE entry: ${e.message}")
                                            // 保存到当前页面的savedStateHandle作为备选
                                            navController.currentBackStackEntry?.savedStateHandle?.set("starzone_video_ids", videoIds)
                                            // Together with the line above, the fallback stores
                                            // both lists under the same keys as the primary path.
                                            navController.currentBackStackEntry?.savedStateHandle?.set("starzone_video_covers", videoCovers)
                                        }
                                        // The video route is used for every non-1 type, with
                                        // publishType fixed at 2 in the query.
                                        navController.navigate("note_detail/${startId}?publishType=2")
                                    } else {
                                        // 图文类型跳转到详情页
                                        note.noteId?.let { noteId ->
                                            navController.navigate("note_detail/${noteId}?publishType=1")
                                        }
                                    }
                                },
                                onEditClick = { note ->
                                    // 跳转到对应的编辑界面
                                    navController.currentBackStackEntry?.savedStateHandle?.set("edit_note", note)
                                    when (note.publishType) {
                                        // The note is stored under "edit_note" on this entry
                                        // before navigating, so it sits on the publish screen's
                                        // previous back-stack entry. FollowUserNote must be a type
                                        // SavedStateHandle accepts, or set() throws.
                                        1 -> navController.navigate(AppRoute.PUBLISH_POST.route())
                                        // Only publishType 2 opens the video editor; 1 and any
                                        // other value open the post editor.
                                        2 -> navController.navigate(AppRoute.PUBLISH_VIDEO.route())
                                        else -> navController.navigate(AppRoute.PUBLISH_POST.route())
                                    }
                                },
                                onDeleteClick = { note ->
                                    selectedNoteForDelete.value = note
                                    showDeleteDialog.value = true
                                }
                            )
                        }
                    }

                    // Houses tab, with the same spinner, empty and grid priority as the notes tab.
                    1 -> {
                        // 推荐房源
                        if (isLoadingHouses) {
                            // Same fixed-height loading box as the notes tab.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(300.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                // Spinner shown while loadRecommendedHouses is in progress.
                                CircularProgressIndicator(color = Color(0xFFFF6B35))
                            }
                        } else if (recommendedHouses.isEmpty()) {
                            // Shown when loading is done and the list is empty, even if the label
                            // count is non-zero.
                            EmptyStateView("暂无推荐房源")
                        } else {
                            // Item clicks resolve the id against the current list. Nothing opens
                            // if no house matches or ahrId is null, and ahrId is passed to the
                            // launcher as a String. Collect toggles go straight to the view model.
                            HouseGridContent(
                                recommendedHouses,
                                onItemClick = { houseId ->
                                    recommendedHouses.find { it.houseId == houseId }?.ahrId?.let { ahrId ->
                                        HomestayNavigator.HouseDetailLauncher.open(context, ahrId.toString())
                                    }
                                },
                                onCollectClick = { houseId, isCollect ->
                                    viewModel.toggleHouseCollect(houseId, isCollect)
                                }
                            )
                        }
                    }
                }
            }
        }


        // --- 吸顶顶部导航条 ---
        AnimatedVisibility(
            visible = topBarVisible,
            modifier = Modifier.align(Alignment.TopStart),
            enter = fadeIn() + slideInVertically(),
            exit = fadeOut() + slideOutVertically()
        ) {
            // The bar's background matches the page background, so it hides the scrolled content
            // under it. AnimatedVisibility fades and slides it in once the scroll passes 200 px,
            // and back out below that.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFFF5F5F5)) // 背景颜色与页面整体背景一致
                    .padding(start = 12.dp, top = 40.dp, end = 12.dp, bottom = 12.dp)
            ) {
                // Same back action as the header button, with 40dp top padding matching the
                // header.
                IconButton(onClick = { navController.popBackStack() }) {
                    // Uses the alternate back icon, drawn on the light bar instead of the image
                    // header.
                    Icon(
                        imageVector = IconCatalog.back.iconAlt(),
                        contentDescription = null
                    )
                }
            }
        }


        // --- 删除确认弹窗 ---
        if (showDeleteDialog.value && selectedNoteForDelete.value != null) {
            // Dismissing by the back key or an outside tap clears both states, just like Cancel,
            // so no stale note remains selected.
            Dialog(onDismissRequest = { 
                showDeleteDialog.value = false
                selectedNoteForDelete.value = null
            }) {
                // A white rounded card holding the title, message, divider and the two buttons.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White, RoundedCornerShape(16.dp))
                ) {
                    // 标题
                    Text(
                        text = "删除",
                        modifier = Modifier
                            .fillMaxWidth() // 撑占满弹窗宽度
                            .padding(top = 24.dp, bottom = 16.dp),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center // 强制文字居中
                    )
                    // 内容
                    val noteTitle = selectedNoteForDelete.value?.noteTitle.let { 
                        // Same title rule as the grid card: a null, empty or blank title becomes
                        // "<name>发布的动态", with name defaulting to "用户". For example, title "  " and
                        // name null give "用户发布的动态".
                        if (it.isNullOrBlank()) "${selectedNoteForDelete.value?.name ?: "用户"}发布的动态" else it
                    }
                    // The resolved title is quoted inside the confirmation sentence.
                    Text(
                        text = "确认删除帖子《$noteTitle》",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp, vertical = 16.dp),
                        fontSize = 16.sp,
                        color = Color.Black
                    )
                    // Space between the message and the divider above the buttons.
                    Spacer(modifier = Modifier.height(16.dp))
                    
                    // 分割横线
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(0.5.dp)
                            .background(Color(0xFFE0E0E0))
                    )
                    
                    // 按钮行
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // 取消按钮
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .clickable { 
                                    // Cancel clears the flag and the selection; nothing is sent to
                                    // the view model.
                                    showDeleteDialog.value = false
                                    // Clearing the note as well keeps the render condition false.
                                    selectedNoteForDelete.value = null
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Text("取消", fontSize = 16.sp, color = Color.Black)
                        }
                        
                        // 竖向分割线 (长度与按钮一致，撑满高度)
                        Box(
                            modifier = Modifier
                                .width(0.5.dp)
                                .fillMaxHeight()
                                .background(Color(0xFFE0E0E0))
                        )
                        
                        // 确认按钮
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .clickable { 
                                    // The delete request starts and the dialog closes at once,
                                    // without waiting for the result. A server message takes
                                    // priority over the default success or failure text. If noteId
                                    // is null, nothing is deleted but the dialog still closes.
                                    selectedNoteForDelete.value?.noteId?.let { noteId ->
                                        viewModel.deleteForumNote(noteId) { success, message ->
                                            val toastMsg = message ?: if (success) "删除成功" else "删除失败"
                                            // Uses the Context captured during composition, which
                                            // can differ from the one current when the callback
                                            // runs.
                                            Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                    // Runs after the delete call starts, so the callback's toast
                                    // can arrive after the dialog is gone.
                                    showDeleteDialog.value = false
                                    selectedNoteForDelete.value = null
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            // The confirm label is drawn in a distinct color from Cancel.
                            Text("确认", fontSize = 16.sp, color = Color(0xFFFF6B7A))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one header counter as a bold white number over a lighter label, centered in a column.
 */
@Composable
fun StatItem(count: String, label: String) {
    // Centers both lines, so labels of different widths stay aligned under their numbers.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The count arrives already formatted as a String.
        Text(
            text = count,
            fontSize = 18.sp,
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
        // The label is white at 80% alpha, below the bold number.
        Text(
            text = label,
            fontSize = 12.sp,
            color = Color.White.copy(alpha = 0.8f)
        )
    }
}

/**
 * Draws one tab label that reports taps through onClick. Selection only changes weight, color and
 * the indicator bar; the caller owns the selected state.
 */
@Composable
fun TabItem(text: String, selected: Boolean, onClick: () -> Unit) {
    // The whole column, label plus indicator area, is the tap target.
    Column(
        modifier = Modifier.clickable { onClick() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Selected tabs are bold black and unselected ones normal gray.
        Text(
            text = text,
            fontSize = 16.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            color = if (selected) Color.Black else Color.Gray
        )
        // The indicator and its gap appear only under the selected tab.
        if (selected) {
            // Gap between the label and the indicator bar.
            Spacer(modifier = Modifier.height(4.dp))
            // 20×3dp rounded bar marking the selected tab.
            Box(
                modifier = Modifier
                    .width(20.dp)
                    .height(3.dp)
                    .background(Color(0xFFFF6B35), RoundedCornerShape(2.dp))
            )
        } else {
            // Keeps unselected tabs the same height as the selected one, so the row does not shift
            // when selection changes.
            Spacer(modifier = Modifier.height(7.dp)) // 4dp (spacer) + 3dp (indicator)
        }
    }
}

/**
 * Lays notes out in two equal-width columns by alternating index, not by measured height. Example:
 * five notes put indices 0, 2 and 4 on the left and 1 and 3 on the right. It is not lazy, so every
 * card is composed inside the page's scroll.
 */
@Composable
fun MyNoteGridContent(
    noteList: List<FollowUserNote>,
    onItemClick: (FollowUserNote) -> Unit,
    onEditClick: (FollowUserNote) -> Unit,
    onDeleteClick: (FollowUserNote) -> Unit
) {
    // 分两列显示
    val leftColumnItems = mutableListOf<FollowUserNote>()
    // The lists are rebuilt on every recomposition from noteList, so they always mirror its
    // current contents.
    val rightColumnItems = mutableListOf<FollowUserNote>()
    // Even indices go left and odd go right, which keeps the original order when read row by row.
    noteList.forEachIndexed { index, note ->
        if (index % 2 == 0) leftColumnItems.add(note) else rightColumnItems.add(note)
    }

    // Two weight(1f) columns split the width equally, with 8dp between them and between cards.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // 左列
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Each card's callbacks capture its own note, so the caller always receives the note
            // that was tapped.
            leftColumnItems.forEach { note ->
                MyNoteGridItem(
                    note = note,
                    onClick = { onItemClick(note) },
                    onEditClick = { onEditClick(note) },
                    onDeleteClick = { onDeleteClick(note) }
                )
            }
        }
        // 右列
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The right column uses the same card wiring as the left.
            rightColumnItems.forEach { note ->
                MyNoteGridItem(
                    note = note,
                    onClick = { onItemClick(note) },
                    onEditClick = { onEditClick(note) },
                    onDeleteClick = { onDeleteClick(note) }
                )
            }
        }
    }
}

/**
 * Draws one note card: a cover with a variable aspect ratio, an optional video badge, edit and
 * delete buttons, an avatar overlapping the cover's bottom edge, and a title of up to two lines.
 */
@Composable
fun MyNoteGridItem(
    note: FollowUserNote, 
    onClick: () -> Unit,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    // Only publishType 2 shows the video badge, while the screen's click handler treats every
    // non-1 type as video.
    val isVideo = note.publishType == 2
    // Cover source order: the note's pictureUrl, then the first medium's picture, then its video
    // URL. With all three null, the AsyncImage has no model and the cover area stays empty.
    val thumbnailUrl = note.pictureUrl ?: note.noteMediumList?.firstOrNull()?.pictureUrl ?: note.noteMediumList?.firstOrNull()?.videoUrl
    val aspectRatios = listOf(3f/4f, 4f/5f, 2f/3f, 8f/9f, 15f/19f)
    // The ratio depends only on noteId, so a card keeps its height across recompositions and the
    // columns look staggered. Examples: id 7 gives 7 % 5 = 2, so 2/3; a null id uses 0, so 3/4.
    val ratio = aspectRatios[(note.noteId ?: 0) % aspectRatios.size]

    // The card clips to 12dp corners and is clickable as a whole. The edit and delete boxes inside
    // have their own clickable, so their taps do not also open the note.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 封面图和用户头像容器
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            // 封面图（作为 Box 的底层）
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(ratio)
                    .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
            ) {
                // Crops the cover to fill the ratio box; no placeholder is set here.
                AsyncImage(
                    model = thumbnailUrl,
                    contentDescription = "动态内容",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }

            // 视频标识（悬停在左上角）
            if (isVideo) {
                // The badge is anchored to the top-left corner over the cover.
                Image(
                    painter = painterResource(AppDrawables.videoIcon),
                    contentDescription = "视频",
                    modifier = Modifier
                        .padding(8.dp)
                        .size(24.dp)
                        .align(Alignment.TopStart)
                )
            }

            // 编辑和删除按钮（悬停在封面图右上角）
            Row(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // 编辑按钮
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clickable { onEditClick() },
                    contentAlignment = Alignment.Center
                ) {
                    // 18dp icon centered in a 32dp tap box, which enlarges the touch target.
                    Image(
                        painter = painterResource(AppDrawables.editIcon),
                        contentDescription = "编辑",
                        modifier = Modifier.size(18.dp)
                    )
                }

                // 删除按钮
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clickable { onDeleteClick() },
                    contentAlignment = Alignment.Center
                ) {
                    // Delete only reports the tap; the confirmation happens in the screen's
                    // dialog.
                    Image(
                        painter = painterResource(AppDrawables.deleteIcon),
                        contentDescription = "删除",
                        modifier = Modifier.size(18.dp)
                    )
                }
            }

            // 用户头像（右下角悬空）
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 8.dp) // 向左缩进一点
                    .offset(y = 16.dp)    // 向下压出封面 16.dp
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(Color.White)
                    .padding(2.dp)
            ) {
                // The 36dp box is clipped to a circle with a white background, and its 2dp inner
                // padding leaves a white ring around the photo. offset moves it 16dp down without
                // changing its layout size, which is why the title column below adds 12dp of top
                // padding.
                AsyncImage(
                    model = note.headImgPath,
                    contentDescription = "用户头像",
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape),
                    placeholder = painterResource(AppDrawables.defaultAvatar),
                    error = painterResource(AppDrawables.defaultAvatar),
                    contentScale = ContentScale.Crop
                )
            }
        }

        // 标题区域
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = 12.dp, end = 8.dp, bottom = 8.dp), // 增加上方留白，避让头像
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null, empty or blank title becomes "<name>发布的动态" with name defaulting to "用户", the
            // same rule the delete dialog uses.
            val finalTitle = if (note.noteTitle.isNullOrBlank()) {
                "${note.name ?: "用户"}发布的动态"
            } else {
                // Smart-cast from the isNullOrBlank check, so this is a non-null String.
                note.noteTitle
            }
            
            // Long titles stop at two lines with an ellipsis, so cards in a column differ in
            // height mainly by cover ratio.
            Text(
                text = finalTitle,
                fontSize = 14.sp,
                color = Color.Black,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}
