package unnamed

/**
 * Only videoId, title, url, coverUrl, author and likes are required; everything else defaults, so a new
 * video starts unliked, uncollected, unfollowed and portrait.
 */
data class VideoInfo(
    val videoId: String,
    val title: String,
    val url: String,
    val coverUrl: String, // cover url
    val author: String, // author name
    val authorId: String = "",
    val authorAvatar: String = "",
    val likes: Int, // like count
    val comments: Int = 0, // comment count
    val shares: Int = 0, // share count
    val collects: Int = 0, // collect count
    val fansCount: Int = 0, // fans count
    val musicName: String = "",
    val musicAuthor: String = "",
    val topics: List<String> = listOf(),
    val topicMap: Map<String, String> = mapOf(),
    val liked: Boolean = false, // is liked
    val collected: Boolean = false, // is collected
    val followed: Boolean = false, // is followed
    val isMall: Boolean = false, // is mall
    val isPortrait: Boolean = true, // is portrait
    val houseInfo: ContactInfo? = null,
    val locationInfo: PublishedLocation? = null,
) {
    // The share and detail texts read the feed item's text under this name.
    val description: String get() = title
}
