package unnamed

/**
 * The cached feed of one home tab (VideoUiState.tabFeedDataMap).
 */
data class PagerInfo(
    val videos: List<VideoInfo> = emptyList(),
    val page: Int = 1,
    val endReached: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
)

/**
 * One page of the video feed as MainRepository.getVideoFeed gives it: the videos of the page
 * and the server's total for the feed.
 */
data class VideoFeedPage(
    val videos: List<VideoInfo>,
    val total: Int,
)
