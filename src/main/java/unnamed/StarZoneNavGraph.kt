/*
 * Registers the star zone destinations on a NavGraphBuilder and connects each screen's callbacks
 * to the shared NavHostController, either navigating forward with a route string or popping back.
 * Screens pass values to each other in two ways: as route arguments, and as keys on a back stack
 * entry's savedStateHandle. Publishing a comment writes refresh keys onto the entry below it
 * before popping. Topic detail and note detail read those keys and remove them once the screen
 * reports that its refresh is done. Note detail also reads video ids and cover URLs from the entry
 * beneath it, and it observes an edited video result stored on its own entry.
 */
package unnamed

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.feature.publish.topic.PublishTopicScreen
import android.net.Uri

/**
 * 星域相关页面的路由定义。
 */
fun NavGraphBuilder.starZoneGraph(
    navController: NavHostController,
    onFullscreenClick: (VideoInfo, Long, Boolean) -> Unit
) {
    // 发布话题页
    composable(AppRoute.PUBLISH_TOPIC.route()) {
        PublishTopicScreen(
            onBackClick = { navController.popBackStack() }
        )
    }

    // 全部关注页
    composable(AppRoute.ALL_FOLLOWS.route()) {
        AllFollowsScreen(
            onBack = { navController.popBackStack() }
        )
    }

    // 星域搜索页
    composable(AppRoute.STAR_ZONE_SEARCH.route()) {
        // Note results put publishType in the query string. When that value is left out, the note
        // detail route falls back to its default of 0.
        StarZoneSearchScreen(
            onBack = { navController.popBackStack() },
            onNavigateToNoteDetail = { noteId, publishType ->
                navController.navigate("note_detail/$noteId?publishType=$publishType")
            },
            onNavigateToTopicDetail = { topicId ->
                navController.navigate("topic_detail/$topicId")
            },
            onNavigateToUserProfile = { userId ->
                navController.navigate(buildUserProfileRoute(userId = userId))
            }
        )
    }

    // 话题详情页
    composable(
        route = AppRoute.TOPIC_DETAIL.route(),
        arguments = listOf(navArgument("topicId") { type = NavType.StringType })
    ) { backStackEntry ->
        val topicIdStr = backStackEntry.arguments?.getString("topicId") ?: ""
        // 读取刷新信号
        val refreshNoteId = backStackEntry.savedStateHandle.get<Int>("refresh_comment_note_id")
        // If topicId is missing, the screen gets an empty string. refreshNoteId is a one-time get
        // rather than a flow, so it is only read again when this destination recomposes, for
        // example after returning from the publish comment page. onCommentCountRefreshed removes
        // both refresh keys so a later recomposition does not refresh again. topicName is passed
        // through Uri.encode because characters such as & or spaces would break the query; topicId
        // is sent unencoded.
        TopicDetailScreen(
            topicId = topicIdStr,
            onBackClick = { navController.popBackStack() },
            onNoteClick = { noteId ->
                navController.navigate("note_detail/$noteId")
            },
            onUserHomeClick = { userId, _ ->
                navController.navigate(buildUserProfileRoute(userId))
            },
            onJoinTopicClick = { topicId, topicName ->
                // 带上话题 ID 和名称跳转发布页
                navController.navigate(
                    "${AppRoute.PUBLISH_POST.route()}?topicId=$topicId&topicName=${Uri.encode(topicName)}"
                )
            },
            shouldRefreshCommentNoteId = refreshNoteId,
            onCommentCountRefreshed = {
                backStackEntry.savedStateHandle.remove<Int?>("refresh_comment_note_id")
                backStackEntry.savedStateHandle.remove<Boolean>("refresh_comments")
            }
        )
    }

    // 笔记详情页
    // publishType=2 表示视频笔记
    // 支持视频笔记的全屏切换功能
    // showFollow 控制详情页是否显示关注按钮
    composable(
        route = "${AppRoute.NOTE_DETAIL.route()}?showFollow={showFollow}&publishType={publishType}",
        arguments = listOf(
            navArgument("noteId") { type = NavType.IntType },
            navArgument("showFollow") { type = NavType.BoolType; defaultValue = true },
            navArgument("publishType") { type = NavType.IntType; defaultValue = 0 }
        )
    ) { backStackEntry ->
        val noteId = backStackEntry.arguments?.getInt("noteId") ?: 0
        // showFollow falls back to true twice: once through the navArgument default and again
        // through the elvis. The video ids and cover URLs come from the entry beneath this one, so
        // they are null when there is no previous entry or when that entry never set the keys.
        val showFollow = backStackEntry.arguments?.getBoolean("showFollow") ?: true
        // 从上一个页面接收星域视频 ID 列表
        val extraVideoIds = navController.previousBackStackEntry?.savedStateHandle
            ?.get<IntArray>("starzone_video_ids")
        // 从上一个页面接收视频封面 URL 列表
        val extraPreloadCoverUrls = navController.previousBackStackEntry?.savedStateHandle
            ?.get<ArrayList<String>>("starzone_video_covers")
        // 读取刷新信号：检查是否需要刷新评论列表
        val refreshComments = backStackEntry.savedStateHandle.get<Boolean>("refresh_comments") ?: false
        // 读取视频编辑结果
        val editedVideoResult by backStackEntry.savedStateHandle
            .getStateFlow<FollowUserNote?>("home_result_edited_video", null)
            .collectAsState()
        // The edited video result is collected as state, so writing "home_result_edited_video"
        // onto this entry's savedStateHandle recomposes the screen with the new note.
        // onEditedVideoConsumed clears the stored result after the screen has applied it.
        NoteDetailScreenRoute(
            noteId = noteId,
            // 传递额外视频 ID 列表到详情页
            allNoteIds = extraVideoIds,
            // 传递视频封面 URL 列表
            mediaUrls = extraPreloadCoverUrls,
            onBack = { navController.popBackStack() },
            onUserClick = { userId -> navController.navigate(buildUserProfileRoute(userId)) },
            onNavigateToPublishComment = { navController.navigate("publish_comment/$noteId") },
            shouldRefreshComments = refreshComments,
            onCommentsRefreshed = {
                // 清除刷新信号
                backStackEntry.savedStateHandle.remove<Boolean?>("refresh_comments")
                // 清除 refresh_comment_note_id
                backStackEntry.savedStateHandle.remove<Int?>("refresh_comment_note_id")
            },
            // 话题跳转
            onTopicClick = { topicId ->
                navController.navigate("topic_detail/$topicId")
            },
            // 位置点击跳转地图
            onLocationSelected = { name, address, lat, lng ->
                navController.navigate(buildLocationViewRoute(name, address, lat, lng))
            },
            isFollowed = showFollow,
            // 传递全屏回调
            onPlaybackStateChange = onFullscreenClick,
            // 传递编辑笔记回调：根据笔记类型（publishType）决定跳转哪个发布页
            onOpenEditNote = { note ->
                // 将笔记数据放入当前页面的 savedStateHandle["edit_note"]
                navController.currentBackStackEntry?.savedStateHandle?.set("edit_note", note)
                val targetRoute = when (note.publishType) {
                    // The note is stored on the current entry before navigate is called, so once
                    // the editor opens, that note sits on the entry directly below it. A
                    // publishType of 2 opens the video editor. Any other value, including the
                    // default 0, opens the post editor.
                    2 -> AppRoute.PUBLISH_VIDEO.route() // 视频笔记 → 跳转视频编辑页
                    else -> AppRoute.PUBLISH_POST.route() // 其他笔记 → 跳转文章编辑页
                }
                navController.navigate(targetRoute)
            },
            // 接收视频编辑结果
            pendingEditedVideo = editedVideoResult,
            onEditedVideoConsumed = {
                backStackEntry.savedStateHandle.remove<FollowUserNote?>("home_result_edited_video")
            }
        )
    }

    // 发布评论页
    composable(
        route = AppRoute.PUBLISH_COMMENT.route(),
        arguments = listOf(navArgument("noteId") { type = NavType.IntType })
    ) { backStackEntry ->
        val noteId = backStackEntry.arguments?.getInt("noteId") ?: 0
        // onSuccess writes both keys before popBackStack. After the pop, previousBackStackEntry
        // would point at a different entry. For example, when the page is opened from note 42, the
        // note detail entry gets refresh_comments=true and refresh_comment_note_id=42. Note detail
        // reacts to the boolean, while topic detail reacts to the note id.
        PublishCommentScreen(
            noteId = noteId,
            onBack = { navController.popBackStack() },
            onSuccess = {
                // 发布成功后，通知上一个页面刷新评论列表
                // 1. 设置刷新信号
                navController.previousBackStackEntry?.savedStateHandle?.set("refresh_comments", true)
                // 2. 设置 noteId
                navController.previousBackStackEntry?.savedStateHandle?.set("refresh_comment_note_id", noteId)
                // 返回上一个页面
                navController.popBackStack()
            }
        )
    }

    // 其他用户主页
    composable(
        route = AppRoute.USER_PROFILE.route(),
        arguments = listOf(navArgument("userId") { type = NavType.IntType })
    ) { backStackEntry ->
        val userId = backStackEntry.arguments?.getInt("userId") ?: 0
        // A missing userId becomes 0. Opening a note from a profile passes publishType in the same
        // query form that the search screen uses.
        UserProfileScreen(
            userId = userId,
            onBack = { navController.popBackStack() },
            onNavigateToNoteDetail = { noteId, publishType ->
                navController.navigate("note_detail/$noteId?publishType=$publishType")
            }
        )
    }
}
