package unnamed

import com.renlavo.xer.data.model.Comment

/**
 * 视频 UI 状态数据类
 */
data class VideoUiState(
    val isLoading: Boolean = false, // 初始加载状态
    val isLoadingMore: Boolean = false, // 加载更多状态
    val videos: List<VideoInfo> = emptyList(), // 原始视频数据
    val error: String? = null, // 错误信息
    val page: Int = 1, // 当前页码
    val endReached: Boolean = false, // 是否加载到底部
    val selectedTab: Int = TabConfigs.all.indexOfFirst {
        /**
         * indexOfFirst gives -1 when no tab matches (or the list is empty), so coerceAtLeast(0)
         * falls back to tab 0 instead of an invalid index.
         */
        it.type == 2 && !it.isSpecial
    }.coerceAtLeast(0), // 当前选中tab（默认为第一个类型为2且未置顶的tab）
    val tabPreviewCovers: Map<Int, String> = emptyMap(), // 每个tab的首个视频封面URL
    val tabFeedDataMap: Map<Int, PagerInfo> = emptyMap(), // 每个tab独立的数据列表
    val comments: List<Comment> = emptyList(), // 评论列表
    val commentTotal: Int = 0, // 评论总数
    val isLoadingComments: Boolean = false, // 是否加载评论中
    val currentVideoIdForComments: String? = null, // 当前评论对应的视频ID
    val loadingSecondLevelComments: Set<String> = emptySet(), // 正在加载二级评论的一级评论ID集合
    // 分享相关状态
    val shareImageUrl: String? = null, // 分享图URL
    val isGeneratingShareImage: Boolean = false, // 是否正在生成分享图
    // 当前用户信息
    val currentUserId: String = ""
) : UiState
