/*
 * Drives a tabbed, paged short-video feed and everything done on its videos: loading pages,
 * prefetching other tabs, likes, collects, follows, deletes, sharing and two levels of comments.
 * Each UI request comes in as a VideoEvent through onEvent and goes to one private handler. The
 * handler changes the immutable VideoUiState through setState copies and sends one-off actions
 * such as toasts, clipboard copies and opening the editor through setEffect. Each tab keeps its
 * own PagerInfo in tabFeedDataMap, and uiState.videos mirrors the selected tab. Per-video changes
 * therefore go through replaceVideoAcrossFeeds so that both copies, and the tab preview covers,
 * stay the same. Likes, collects and follows change the UI first and restore the earlier values if
 * the server call fails.
 */
package com.renlavo.xer.feature.video

import unnamed.runWithTimeout
import android.net.Uri
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.renlavo.xer.core.base.BaseViewModel
import com.renlavo.xer.core.network.ApiResult
import com.renlavo.xer.core.network.AuthEventBus
import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.data.model.NoteVideoDetail
import com.renlavo.xer.data.model.toNoteDetailResponse
import com.renlavo.xer.data.model.toUiComment
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import unnamed.ApiOutcome
import unnamed.AttachmentRepository
import unnamed.ContactInfo
import unnamed.FlagStateStore
import unnamed.ForumRepository
import unnamed.PublishedLocation
import unnamed.MainRepository
import unnamed.PagerInfo
import unnamed.PlayerPool
import unnamed.QqShareHelper
import unnamed.TabConfig
import unnamed.TabConfigs
import unnamed.UploadResult
import unnamed.UserStore
import unnamed.VideoInfo
import unnamed.VideoUiState
import unnamed.MiniProgramLauncher
import unnamed.WeChatShareHelper
import unnamed.buildNoteDetail

/**
 * Hilt builds this view model with its repositories, share helpers and user store, starting from a
 * default VideoUiState. The init block then starts loading at once, so the state is never left
 * idle after construction.
 */
@HiltViewModel
class VideoViewModel @Inject constructor(
    internal val repository: MainRepository,
    internal val starZoneRepository: ForumRepository,
    internal val attachmentRepository: AttachmentRepository,
    internal val followStateManager: FlagStateStore,
    val playerPool: PlayerPool,
    internal val weChatShareHelper: WeChatShareHelper,
    val qqShareHelper: QqShareHelper,
    val weChatMiniProgramHelper: MiniProgramLauncher,
    private val userStore: UserStore
) : BaseViewModel<VideoUiState, VideoEvent, VideoEffect>(VideoUiState()) {

    /**
     * Holds the tab indices that have a prefetch running. prefetchTab adds an index before it
     * starts a request and drops the call if the index is already present. The collector removes
     * it again after each emission.
     */
    internal val prefetchingTabs = mutableSetOf<Int>()

    /**
     * Holds the video ids whose like toggle is in flight. A repeated tap on the same video is
     * ignored until the finally block in handleLikeVideo removes the id.
     */
    private val pendingLikeVideoIds = mutableSetOf<String>()
    /**
     * Does the same for collect toggles, released in handleCollectVideo's finally block.
     */
    private val pendingCollectVideoIds = mutableSetOf<String>()

    private companion object {
        private const val TAG = "VideoViewModel"
        private const val PAGE_SIZE = 10
        // Upper bound for a like or collect network call. If the call takes longer, the optimistic
        // change is rolled back and the user sees a toast.
        private const val ACTION_TIMEOUT_MS = 5_000L
    }

    /**
     * The order of steps matters here. currentUserId is set before the first feed load, and
     * follow-state observation starts after that.
     */
    init {
        val tab = TabConfigs.tabs().getOrNull(uiState.value.selectedTab)
        Log.d(TAG, "init: selectedTab=${uiState.value.selectedTab}, tabType=${tab?.type}")
        // A missing user or a non-positive id becomes an empty currentUserId. A user with id 42
        // becomes the string "42".
        val userId = userStore.currentUser()?.userId ?: 0L
        setState {
            copy(currentUserId = if (userId > 0) userId.toString() else "")
        }
        // Goes through onEvent, so the first load refreshes page 1 of whichever tab the default
        // state has selected.
        onEvent(VideoEvent.LoadFeed)
        // From here on, follow changes made on other screens are mirrored into this feed for the
        // whole life of the view model.
        observeFollowStateChanges()
    }

    /**
     * Maps each VideoEvent to exactly one handler. DismissShareImage is the only case handled
     * inline, by clearing shareImageUrl. LoadFeed always refreshes page 1 of the selected tab,
     * whatever the current page is.
     */
    override fun onEvent(event: VideoEvent) {
        when (event) {
            is VideoEvent.LoadFeed -> loadFeedForTab(
                tabIndex = uiState.value.selectedTab,
                page = 1,
                isRefresh = true
            )
            is VideoEvent.LoadNextPage -> loadNextPage()
            is VideoEvent.ChangeTab -> changeTab(event.tabIndex)
            is VideoEvent.PrefetchTab -> prefetchTab(event.tabIndex)
            is VideoEvent.ShareVideo -> shareToWeChat(event.video, event.toTimeline)
            is VideoEvent.RecordShare -> recordShare(event.videoId)
            is VideoEvent.LikeVideo -> handleLikeVideo(event.videoId, event.isLiked)
            is VideoEvent.CollectVideo -> handleCollectVideo(event.videoId, event.isCollected)
            is VideoEvent.FollowUser -> handleFollowUser(event.userId, event.isFollowed)
            is VideoEvent.DislikeVideo -> handleDislikeVideo(event.videoId)
            is VideoEvent.LoadComments -> loadComments(event.videoId)
            is VideoEvent.SendComment -> sendComment(event.videoId, event.content, event.imageUri)
            is VideoEvent.LikeComment -> handleLikeComment(event.commentId, event.isLiked)
            is VideoEvent.LoadSecondLevelComments -> loadSecondLevelComments(event.commentId)
            is VideoEvent.ReplyComment -> replyComment(event.videoId, event.commentId, event.content, event.replyToUserId)
            is VideoEvent.GenerateShareImage -> generateShareImage(event.videoId)
            is VideoEvent.DismissShareImage -> setState { copy(shareImageUrl = null) }
            is VideoEvent.DeleteVideo -> handleDeleteVideo(event.videoId)
            is VideoEvent.EditVideo -> handleEditVideo(event.videoId)
            is VideoEvent.CopyLink -> handleCopyLink(event.videoId)
            is VideoEvent.ApplyEditedVideo -> applyEditedVideo(event.note)
        }
    }

    /**
     * Switches the visible feed to another tab. Cached tab data is shown at once, and a network
     * load starts only for a normal tab that has nothing cached yet.
     */
    private fun changeTab(tabIndex: Int) {
        // Out-of-range indices are clamped. With five tabs, an index of 7 becomes 4 and -1 becomes
        // 0.
        val safeTabIndex = tabIndex.coerceIn(0, TabConfigs.tabs().lastIndex)
        // Reselecting the current tab does nothing, so the feed is not reloaded and paging is not
        // reset.
        if (safeTabIndex == uiState.value.selectedTab) return

        val target = TabConfigs.tabs()[safeTabIndex]
        // This cache may come from an earlier visit or from prefetchTab. If it is null, the tab
        // has never been loaded.
        val cached = uiState.value.tabFeedDataMap[safeTabIndex]

        // The visible fields are replaced wholesale from the cache. isLoading is shown only when a
        // load is about to start, so special and locked tabs never show a spinner.
        setState {
            copy(
                selectedTab = safeTabIndex,
                videos = cached?.videos.orEmpty(),
                page = cached?.page ?: 1,
                isLoading = cached == null && !target.isSpecial && !target.isLocked,
                isLoadingMore = false,
                error = null,
                endReached = cached?.endReached ?: false
            )
        }

        // Uses the same condition as isLoading above. A special, locked or already cached tab
        // makes no request here.
        if (!target.isSpecial && !target.isLocked && cached == null) {
            loadFeedForTab(safeTabIndex, page = 1, isRefresh = true)
        }
    }

    /**
     * Merges the note returned by the editor into every copy of the edited video, in the visible
     * list and in each tab cache, without a server call. Most fields fall back to the video's
     * current value when the note leaves them null.
     */
    private fun applyEditedVideo(note: FollowUserNote) {
        // A note with no id cannot be matched to a video, so the whole update is skipped.
        val videoId = note.noteId?.toString() ?: return
        // Topic names are cleaned before use: "  #food " becomes "food", and blank entries are
        // dropped.
        val editedTopicNames = note.topicNames.orEmpty()
            .map { it.trim().removePrefix("#").trim() }
            .filter { it.isNotBlank() }
        // Pairs each cleaned name with the topic id at the same index and puts "#" back on the
        // key. For names [a, b] and ids [7], the map is {"#a": "7"}. A null id list gives an empty
        // map.
        val editedTopicMap = note.topicIds?.let { topicIds ->
            editedTopicNames.mapIndexedNotNull { index, name ->
                topicIds.getOrNull(index)?.let { id -> "#$name" to id.toString() }
            }.toMap()
        }.orEmpty()
        // Only the first medium is used, for the video URL, cover and orientation.
        val medium = note.noteMediumList?.firstOrNull()

        // topics, topicMap and isMall are always replaced by the note's values, even when empty.
        // The other fields keep the old value if the note has none.
        replaceVideoAcrossFeeds(videoId) { video ->
            video.copy(
                title = note.noteTitle ?: video.title,
                url = medium?.videoUrl ?: video.url,
                coverUrl = medium?.pictureUrl ?: note.pictureUrl ?: video.coverUrl,
                author = note.name ?: video.author,
                authorId = note.userId?.toString() ?: video.authorId,
                authorAvatar = note.headImgPath ?: video.authorAvatar,
                collects = note.numberOfcollect ?: video.collects,
                fansCount = note.userFans ?: video.fansCount,
                topics = editedTopicNames,
                topicMap = editedTopicMap,
                collected = note.collect?.let { it == 1 } ?: video.collected,
                isMall = note.isMall == 1,
                isPortrait = medium?.objectFit?.let { it != "contain" } ?: video.isPortrait,
                houseInfo = note.houseId
                    ?.takeIf { it.isNotBlank() }
                    ?.let { houseId ->
                        val houseIdInt = houseId.toIntOrNull()
                        // A null or blank houseId sets houseInfo to null, which clears any earlier
                        // house. A non-numeric id keeps the existing houseId but still takes the
                        // new name.
                        val existing = video.houseInfo
                        // Editing an existing house entry keeps its other fields through copy.
                        if (existing != null) {
                            existing.copy(
                                houseId = houseIdInt ?: existing.houseId,
                                houseName = note.houseName ?: existing.houseName
                            )
                        } else {
                            // A new entry gets houseId 0 when the id is not numeric, and an empty
                            // name when none was sent.
                            ContactInfo(
                                houseId = houseIdInt ?: 0,
                                houseName = note.houseName.orEmpty()
                            )
                        }
                    },
                locationInfo = note.let { detail ->
                    val hasEditedLocation = !detail.position.isNullOrBlank() ||
                        !detail.address.isNullOrBlank() ||
                        !detail.city.isNullOrBlank() ||
                        !detail.lat.isNullOrBlank() ||
                        !detail.lng.isNullOrBlank()
                    // A note with no position, address, city or coordinates clears locationInfo
                    // rather than keeping the old one.
                    if (!hasEditedLocation) {
                        null
                    } else {
                        // district, poiName and poiAddress are carried over from the old location
                        // because the note does not provide them. Unparsable coordinates become
                        // 0.0.
                        PublishedLocation(
                            city = detail.city.orEmpty(),
                            district = video.locationInfo?.district.orEmpty(),
                            address = detail.address.orEmpty(),
                            name = detail.position.orEmpty(),
                            lat = detail.lat?.toDoubleOrNull() ?: 0.0,
                            lng = detail.lng?.toDoubleOrNull() ?: 0.0,
                            poiName = video.locationInfo?.poiName.orEmpty(),
                            poiAddress = video.locationInfo?.poiAddress.orEmpty()
                        )
                    }
                }
            )
        }
        Log.d(TAG, "applyEditedVideo local success: videoId=$videoId")
    }

    private fun refreshEditedVideo(videoId: String) {
        val noteId = videoId.toIntOrNull() ?: return
        viewModelScope.launch {
            when (val result = starZoneRepository.getNoteVideoDetail(noteId, userStore.currentUser()?.userId?.toInt())) {
                is ApiResult.Success -> {
                    val detail: NoteVideoDetail? = result.data
                    if (detail != null) {
                        val noteDetail = detail.toNoteDetailResponse()
                        val liked = (detail.likes ?: 0) > 0
                        val likes = (detail.likesTotality ?: detail.likes ?: 0).coerceAtLeast(0)
                        val collected = (detail.collect ?: 0) > 0
                        val collects = detail.collectTotality ?: 0
                        val refreshedVideo = noteDetail.buildNoteDetail(
                            liked,
                            likes,
                            collected,
                            collects,
                            detail.follow == 2,
                            detail.commentTotality
                        )
                        updateVideoState(videoId) { refreshedVideo }
                        Log.d(TAG, "refreshEditedVideo success: videoId=$videoId")
                    } else {
                        loadFeedForTab(uiState.value.selectedTab, 1, true)
                        Log.w(TAG, "refreshEditedVideo fallback refresh: video detail is null, videoId=$videoId")
                    }
                }
                is ApiResult.Error -> {
                    setEffect(VideoEffect.ShowToast(result.message))
                    Log.e(TAG, "refreshEditedVideo failed: ${result.message}")
                }
                ApiResult.Loading -> Unit
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
    }

    /**
     * Falls back to the first tab if selectedTab is out of range, so callers always get a config.
     */
    private fun currentTab(): TabConfig {
        return TabConfigs.tabs().getOrNull(uiState.value.selectedTab) ?: TabConfigs.tabs().first()
    }

    /**
     * Requests the page after the current one for the selected tab. It stops when the tab is
     * special or locked, when a load is already running, or when the end has been reached. This
     * guard is what stops repeated scroll triggers from stacking requests.
     */
    private fun loadNextPage() {
        val current = uiState.value
        if (currentTab().isSpecial || currentTab().isLocked || current.isLoading || current.isLoadingMore || current.endReached) return
        // With page 2 loaded, this asks for page 3 and appends it to the existing list.
        loadFeedForTab(current.selectedTab, current.page + 1, false)
    }

    /**
     * Loads one page for a tab. The result is written to the tab's cache and, while the tab is
     * selected, to the visible state. isRefresh chooses between replacing the list with page 1 and
     * appending the next page.
     */
    private fun loadFeedForTab(tabIndex: Int, page: Int, isRefresh: Boolean) {
        // Clamped like changeTab, so an index coming from saved state cannot go past the tab list.
        val safeTabIndex = tabIndex.coerceIn(0, TabConfigs.tabs().lastIndex)
        val tab = TabConfigs.tabs()[safeTabIndex]
        if (tab.isSpecial || tab.isLocked) return

        // The list to append to is captured before the request. A refresh starts from empty, so
        // stale items are not kept under new page-1 data.
        val existingVideos = if (isRefresh) {
            emptyList()
        } else {
            uiState.value.tabFeedDataMap[safeTabIndex]?.videos.orEmpty()
        }

        // In the tab cache, isLoading is set only for a refresh. A next-page load leaves the
        // cached list marked as not loading.
        updateTabFeedData(safeTabIndex) {
            copy(isLoading = isRefresh, error = null)
        }
        // Visible state is touched only if this tab is selected right now. The same check is
        // repeated at each emission because the user may switch tabs while the request runs.
        if (safeTabIndex == uiState.value.selectedTab) {
            setState {
                if (isRefresh) {
                    // A refresh resets page to 1 and clears endReached, so paging starts again
                    // from the top.
                    copy(isLoading = true, isLoadingMore = false, error = null, page = 1, endReached = false)
                } else {
                    copy(isLoadingMore = true, error = null)
                }
            }
        }

        // Each call starts a separate collection in viewModelScope that lasts until the flow
        // completes. No job is kept, so an earlier load for the same tab is not cancelled.
        repository.getVideoFeed(page, tab.type)
            .onEach { feedResult ->
                when (feedResult) {
                    is ApiResult.Loading -> {
                        // A Loading emission from the repository repeats the same flags set before
                        // the request, so either order leaves the UI in a loading state.
                        updateTabFeedData(safeTabIndex) {
                            copy(isLoading = true, error = null)
                        }
                        if (safeTabIndex == uiState.value.selectedTab) {
                            setState {
                                if (isRefresh) {
                                    copy(
                                        isLoading = true,
                                        isLoadingMore = false,
                                        error = null,
                                        page = 1,
                                        endReached = false
                                    )
                                } else {
                                    copy(isLoadingMore = true, error = null)
                                }
                            }
                        }
                    }

                    is ApiResult.Success -> {
                        // A refresh takes only the server's page, while a next page is added after
                        // the snapshot taken at the start.
                        val mergedVideos = if (isRefresh) {
                            feedResult.data.videos
                        } else {
                            existingVideos + feedResult.data.videos
                        }
                        // The feed is complete once the list holds the server total. With total
                        // 25, after two pages of 10 the list holds 20 and paging goes on. After a
                        // third page of 5 it holds 25, which is 25 <= 25, so the end is reached.
                        val endReached = feedResult.data.total <= mergedVideos.size
                        // The cache is always updated, so a tab that finishes loading in the
                        // background is ready when it is selected.
                        updateTabFeedData(safeTabIndex) {
                            copy(
                                videos = mergedVideos,
                                page = page,
                                isLoading = false,
                                error = null,
                                endReached = endReached
                            )
                        }
                        if (safeTabIndex == uiState.value.selectedTab) {
                            setState {
                                copy(
                                    videos = mergedVideos,
                                    page = page,
                                    isLoading = false,
                                    isLoadingMore = false,
                                    error = null,
                                    endReached = endReached
                                )
                            }
                        }
                        Log.d(TAG, "loadFeedForTab tabIndex=$safeTabIndex, tabType=${tab.type}, page=$page, success=true, videosCount=${mergedVideos.size}")
                    }

                    is ApiResult.Error -> {
                        // Errors are stored in the tab cache. The toast appears only if the
                        // failing tab is the one on screen.
                        updateTabFeedData(safeTabIndex) {
                            copy(isLoading = false, error = feedResult.message)
                        }
                        if (safeTabIndex == uiState.value.selectedTab) {
                            setState {
                                copy(isLoading = false, isLoadingMore = false, error = feedResult.message)
                            }
                            setEffect(VideoEffect.ShowToast(feedResult.message))
                        }
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Loads page 1 of a tab that is not selected, in the background, and writes it only to the tab
     * cache. A later changeTab then finds data and makes no request. Visible state is never
     * changed here.
     */
    private fun prefetchTab(tabIndex: Int) {
        val safeTabIndex = tabIndex.coerceIn(0, TabConfigs.tabs().lastIndex)
        // Never prefetches the selected tab, whose loads go through loadFeedForTab.
        if (safeTabIndex == uiState.value.selectedTab) return
        val tab = TabConfigs.tabs()[safeTabIndex]
        if (tab.isSpecial || tab.isLocked) return
        val cached = uiState.value.tabFeedDataMap[safeTabIndex]
        // A tab that already has videos is left as it is. An empty or errored cache may still be
        // prefetched.
        if (cached?.videos?.isNotEmpty() == true) return
        // Set.add returns false when a prefetch for this tab is already running.
        if (!prefetchingTabs.add(safeTabIndex)) return
        repository.getVideoFeed(1, tab.type)
            .onEach { result ->
                when (result) {
                    is ApiResult.Loading -> Unit
                    is ApiResult.Success -> {
                        val videos = result.data.videos
                        // An empty result leaves the cache unchanged, so changeTab will still load
                        // the tab itself later.
                        if (videos.isNotEmpty()) {
                            updateTabFeedData(safeTabIndex) {
                                copy(
                                    isLoading = false,
                                    videos = videos,
                                    error = null,
                                    page = 1,
                                    // As for a loaded tab: ended once the server total is held (it
                                    // was always true, so a prefetched tab never paged).
                                    endReached = result.data.total <= videos.size
                                )
                            }
                            Log.d(TAG, "Prefetch tabIndex=$safeTabIndex, tabType=${tab.type} success, videosCount=${videos.size}")
                        }
                    }
                    is ApiResult.Error -> {
                        Log.d(TAG, "Prefetch tabIndex=$safeTabIndex failed: ${result.message}")
                    }
                }
                // Runs after every emission, including Loading and Error.
                prefetchingTabs.remove(safeTabIndex)
            }
            .launchIn(viewModelScope)
    }

    /**
     * Sharing requires a logged-in user and an installed WeChat app. If either is missing, the
     * method sends a login event or a toast and returns before any work. After shareVideo returns,
     * the share is counted through recordShare.
     */
    private fun shareToWeChat(video: VideoInfo, toTimeline: Boolean) {
        val userId = userStore.currentUser()?.userId ?: 0L
        if (userId <= 0L) {
            AuthEventBus.emitNotLoggedIn()
            return
        }

        // Checked before launching, so the toast appears without starting a coroutine.
        if (!weChatShareHelper.isInstalled) {
            setEffect(VideoEffect.ShowToast("请先安装微信"))
            return
        }
        viewModelScope.launch {
            weChatShareHelper.shareVideo(
                videoUrl = video.url.orEmpty(),
                title = video.title,
                description = video.description,
                thumbBitmap = null,
                toTimeline = toTimeline
            )
            recordShare(video.videoId)
        }
    }

    /**
     * isGeneratingShareImage is true for the whole request and is reset in both the success and
     * the error branch. On success the URL stays in shareImageUrl until DismissShareImage clears
     * it.
     */
    private fun generateShareImage(videoId: String) {
        viewModelScope.launch {
            setState { copy(isGeneratingShareImage = true) }
            when (val result = repository.getWxQrCodePath(videoId)) {
                is ApiResult.Success -> {
                    setState { copy(shareImageUrl = result.data, isGeneratingShareImage = false) }
                    Log.d(TAG, "Generate share image success: url=${result.data}")
                }
                is ApiResult.Error -> {
                    setState { copy(isGeneratingShareImage = false) }
                    setEffect(VideoEffect.ShowToast(result.message))
                    Log.e(TAG, "Generate share image failed: ${result.message}")
                }
                is ApiResult.Loading -> Unit
            }
        }
    }

    /**
     * Adds one to the local share count at once. The count is not rolled back if the server call
     * fails.
     */
    private fun recordShare(videoId: String) {
        updateVideoState(videoId) { video ->
            video.copy(shares = video.shares + 1)
        }
        viewModelScope.launch {
            when (val result = repository.shareNote(videoId)) {
                is ApiResult.Success -> Log.d(TAG, "Record share success: videoId=$videoId")
                is ApiResult.Error -> {
                    // A not-logged-in error ends the call quietly, with no log. Other errors are
                    // only logged, with no toast.
                    if (result.code == AuthEventBus.CODE_NOT_LOGGED_IN) {
                        return@launch
                    }
                    Log.e(TAG, "Record share failed: videoId=$videoId, message=${result.message}")
                }
                is ApiResult.Loading -> Unit
            }
        }
    }

    /**
     * Optimistic like toggle: the UI flips at once, then the server call runs with a timeout, and
     * the old state comes back on timeout, on error or on a non-final Loading result. For example,
     * an unliked video with 10 likes shows liked with 11. On failure it returns to unliked with
     * 10.
     */
    private fun handleLikeVideo(videoId: String, currentlyLiked: Boolean) {
        viewModelScope.launch {
            // The guard runs inside the coroutine, so a second tap on the same video ends before
            // it changes anything.
            if (!pendingLikeVideoIds.add(videoId)) return@launch
            val currentVideo = uiState.value.videos.firstOrNull { it.videoId == videoId }
            // The visible list's liked flag wins over the flag carried by the event. The event's
            // flag is used only when the video is not in the visible list.
            val wasLiked = currentVideo?.liked ?: currentlyLiked
            // The rollback restores this exact count rather than subtracting one. It is 0 if the
            // video is not in the visible list.
            val previousLikes = currentVideo?.likes ?: 0
            val newLikedState = !wasLiked
            updateVideoState(videoId) { video ->
                video.copy(
                    likes = (video.likes + if (newLikedState) 1 else -1).coerceAtLeast(0),
                    liked = newLikedState
                )
            }
            try {
                // The toggle is built from the pre-tap state, so the server request matches the
                // direction shown to the user.
                when (val response = runWithTimeout(ACTION_TIMEOUT_MS) {
                    ToggleVideoLike(wasLiked, this@VideoViewModel, videoId)()
                }) {
                    // TimedOut means no result came within ACTION_TIMEOUT_MS. The toast text
                    // depends on whether the tap was a like or an unlike.
                    ApiOutcome.TimedOut -> {
                        updateVideoState(videoId) { video ->
                            video.copy(
                                likes = previousLikes.coerceAtLeast(0),
                                liked = wasLiked
                            )
                        }
                        setEffect(VideoEffect.ShowToast(if (newLikedState) "当前网络环境不佳，点赞失败" else "当前网络环境不佳，取消点赞失败"))
                        Log.e(TAG, "Like video timeout: videoId=$videoId")
                    }
                    is ApiOutcome.Completed -> {
                        when (val result = response.value) {
                            is ApiResult.Success -> {
                                Log.d(TAG, "Like video success: videoId=$videoId, newState=$newLikedState")
                            }
                            is ApiResult.Error -> {
                                updateVideoState(videoId) { video ->
                                    video.copy(
                                        likes = previousLikes.coerceAtLeast(0),
                                        liked = wasLiked
                                    )
                                }
                                setEffect(VideoEffect.ShowToast(result.message))
                                Log.e(TAG, "Like video failed: ${result.message}")
                            }
                            // A Loading value as the final result is treated as failure. The old
                            // state is restored silently, with no toast.
                            ApiResult.Loading -> {
                                updateVideoState(videoId) { video ->
                                    video.copy(
                                        likes = previousLikes.coerceAtLeast(0),
                                        liked = wasLiked
                                    )
                                }
                            }
                        }
                    }
                }
            } finally {
                // Releases the id even if the coroutine is cancelled, so later taps on this video
                // still work.
                pendingLikeVideoIds.remove(videoId)
            }
        }
    }

    /**
     * Mirrors handleLikeVideo for collects: the same optimistic flip, the same 5-second timeout,
     * the same rollback to the captured state and the same per-video in-flight guard. Unlike
     * likes, a successful collect or uncollect also shows a toast.
     */
    private fun handleCollectVideo(videoId: String, currentlyCollected: Boolean) {
        viewModelScope.launch {
            if (!pendingCollectVideoIds.add(videoId)) return@launch
            val currentVideo = uiState.value.videos.firstOrNull { it.videoId == videoId }
            // The visible list's collected flag wins over the event's flag, as for likes.
            val wasCollected = currentVideo?.collected ?: currentlyCollected
            val previousCollects = currentVideo?.collects ?: 0
            val newCollectedState = !wasCollected
            updateVideoState(videoId) { video ->
                video.copy(
                    collects = (video.collects + if (newCollectedState) 1 else -1).coerceAtLeast(0),
                    collected = newCollectedState
                )
            }
            try {
                when (val response = runWithTimeout(ACTION_TIMEOUT_MS) {
                    ToggleVideoCollect(wasCollected, this@VideoViewModel, videoId)()
                }) {
                    // On timeout the count and flag go back to their values before the tap, and
                    // the toast names collect or uncollect.
                    ApiOutcome.TimedOut -> {
                        updateVideoState(videoId) { video ->
                            video.copy(
                                collects = previousCollects.coerceAtLeast(0),
                                collected = wasCollected
                            )
                        }
                        setEffect(VideoEffect.ShowToast(if (newCollectedState) "当前网络环境不佳，收藏失败" else "当前网络环境不佳，取消收藏失败"))
                        Log.e(TAG, "Collect video timeout: videoId=$videoId")
                    }
                    is ApiOutcome.Completed -> {
                        when (val result = response.value) {
                            is ApiResult.Success -> {
                                setEffect(VideoEffect.ShowToast(if (newCollectedState) "收藏成功" else "已取消收藏"))
                                Log.d(TAG, "Collect video success: videoId=$videoId, newState=$newCollectedState")
                            }
                            is ApiResult.Error -> {
                                updateVideoState(videoId) { video ->
                                    video.copy(
                                        collects = previousCollects.coerceAtLeast(0),
                                        collected = wasCollected
                                    )
                                }
                                setEffect(VideoEffect.ShowToast(result.message))
                                Log.e(TAG, "Collect video failed: ${result.message}")
                            }
                            // A final Loading result rolls back without a toast, as for likes.
                            ApiResult.Loading -> {
                                updateVideoState(videoId) { video ->
                                    video.copy(
                                        collects = previousCollects.coerceAtLeast(0),
                                        collected = wasCollected
                                    )
                                }
                            }
                        }
                    }
                }
            } finally {
                // Always clears the pending mark, including on cancellation.
                pendingCollectVideoIds.remove(videoId)
            }
        }
    }

    /**
     * Optimistic follow toggle. The direction comes only from the event's currentlyFollowed flag.
     * There is no in-flight guard, so each tap starts its own request.
     */
    private fun handleFollowUser(userId: String, currentlyFollowed: Boolean) {
        viewModelScope.launch {
            val wasFollowed = currentlyFollowed
            val newFollowedState = !wasFollowed

            // Updates the follow flag of every video by this author, in the current list and in all tab feeds
            fun applyFollowState(followed: Boolean) {
                // Matches on authorId, so every video by the same author changes together.
                fun map(video: VideoInfo): VideoInfo = if (video.authorId == userId) {
                    video.copy(followed = followed)
                } else {
                    video
                }

                setState {
                    copy(videos = videos.map { video -> map(video) })
                }

                // Takes the key set once, then updates each tab through updateTabFeedData.
                val currentMap = uiState.value.tabFeedDataMap
                for (tabIndex in currentMap.keys) {
                    updateTabFeedData(tabIndex) {
                        copy(videos = videos.map { video -> map(video) })
                    }
                }
            }

            applyFollowState(newFollowedState)

            // A user who was followed is unfollowed, and otherwise followed.
            when (val response = if (wasFollowed) starZoneRepository.unfollowUser(userId) else starZoneRepository.followUser(userId)) {
                is ApiResult.Success -> {
                    Log.d(TAG, "Follow user success: userId=$userId, newState=$newFollowedState")
                    // After server success, the new state is stored in followStateManager, the
                    // same store whose events observeFollowStateChanges collects.
                    followStateManager.setFlag(userId, newFollowedState)
                }

                is ApiResult.Error -> {
                    // On failure, every video by this author is set back to the pre-tap follow
                    // state.
                    applyFollowState(wasFollowed)

                    setEffect(VideoEffect.ShowToast(response.message))
                    Log.e(TAG, "Follow user failed: ${response.message}")
                }

                ApiResult.Loading -> Unit
            }
        }
    }

    /**
     * Removes the video only after the server confirms the delete. The removal covers the visible
     * list and the selected tab's cache. Other tab caches keep their copy.
     */
    private fun handleDeleteVideo(videoId: String) {
        viewModelScope.launch {
            when (val response = starZoneRepository.deleteNote(videoId)) {
                is ApiResult.Success -> {
                    setState {
                        copy(videos = videos.filter { it.videoId != videoId })
                    }
                    val currentTab = uiState.value.selectedTab
                    updateTabFeedData(currentTab) {
                        copy(videos = videos.filter { it.videoId != videoId })
                    }
                    setEffect(VideoEffect.ShowToast("删除成功"))
                    Log.d(TAG, "Delete video success: videoId=$videoId")
                }
                is ApiResult.Error -> {
                    setEffect(VideoEffect.ShowToast(response.message))
                    Log.e(TAG, "Delete video failed: ${response.message}")
                }
                is ApiResult.Loading -> Unit
            }
        }
    }

    /**
     * Works like deletion: on success the video leaves the visible list and the selected tab's
     * cache, followed by a confirmation toast.
     */
    private fun handleDislikeVideo(videoId: String) {
        viewModelScope.launch {
            when (val response = starZoneRepository.dislikeNote(videoId)) {
                is ApiResult.Success -> {
                    setState {
                        copy(videos = videos.filter { it.videoId != videoId })
                    }
                    val currentTab = uiState.value.selectedTab
                    updateTabFeedData(currentTab) {
                        copy(videos = videos.filter { it.videoId != videoId })
                    }
                    setEffect(VideoEffect.ShowToast("已标记为不感兴趣"))
                    Log.d(TAG, "Dislike video success: videoId=$videoId")
                }
                is ApiResult.Error -> {
                    setEffect(VideoEffect.ShowToast(response.message))
                    Log.e(TAG, "Dislike video failed: ${response.message}")
                }
                is ApiResult.Loading -> Unit
            }
        }
    }

    /**
     * Opens the editor only for a video in the visible list. An unknown id does nothing, with no
     * toast.
     */
    private fun handleEditVideo(videoId: String) {
        val video = uiState.value.videos.firstOrNull { it.videoId == videoId }
        if (video != null) {
            setEffect(VideoEffect.OpenEditor(video))
        }
    }

    /**
     * Asks the server for a shareable link. An empty string counts as failure and shows a toast
     * instead of copying.
     */
    private fun handleCopyLink(videoId: String) {
        viewModelScope.launch {
            when (val result = repository.generateUrlLink(videoId)) {
                is ApiResult.Success -> {
                    val link = result.data
                    if (link.isNotEmpty()) {
                        setEffect(VideoEffect.CopyToClipboard(link))
                    } else {
                        setEffect(VideoEffect.ShowToast("获取链接失败"))
                    }
                    Log.d(TAG, "Copy link success: videoId=$videoId, link=$link")
                }
                is ApiResult.Error -> {
                    setEffect(VideoEffect.ShowToast(result.message))
                    Log.e(TAG, "Copy link failed: ${result.message}")
                }
                is ApiResult.Loading -> Unit
            }
        }
    }

    /**
     * Loads first-level comments for a video. currentVideoIdForComments is set before the request,
     * so the UI knows which video the sheet belongs to.
     */
    internal fun loadComments(videoId: String) {
        viewModelScope.launch {
            setState { copy(isLoadingComments = true, currentVideoIdForComments = videoId) }
            val noteId = videoId.toIntOrNull()
            // A non-numeric id cannot be sent, so loading stops with a toast.
            if (noteId == null) {
                setState { copy(isLoadingComments = false) }
                setEffect(VideoEffect.ShowToast("无效的视频ID"))
                return@launch
            }
            when (val response = starZoneRepository.queryLevelOneCommentList(noteId)) {
                is ApiResult.Success -> {
                    val commentList = response.data.list?.map { it.toUiComment() }.orEmpty()
                    val video = uiState.value.videos.firstOrNull { it.videoId == videoId }
                    val serverTotal = response.data.total
                    val previousTotal = video?.comments ?: 0
                    // The count never goes down here. If the video shows 12 and the server says
                    // 10, 12 is kept. If the server says 15, both the sheet and the video show 15.
                    val effectiveTotal = maxOf(previousTotal, serverTotal)

                    setState {
                        copy(
                            comments = commentList,
                            commentTotal = effectiveTotal,
                            isLoadingComments = false,
                            loadingSecondLevelComments = emptySet()
                        )
                    }

                    // The video is written only when the count grows, which avoids rebuilding
                    // every feed for no change.
                    if (previousTotal != effectiveTotal) {
                        updateVideoState(videoId) { it.copy(comments = effectiveTotal) }
                    }

                    Log.d(TAG, "Load comments success: videoId=$videoId, count=${commentList.size}")
                }
                is ApiResult.Error -> {
                    setState { copy(isLoadingComments = false) }
                    setEffect(VideoEffect.ShowToast(response.message))
                    Log.e(TAG, "Load comments failed: ${response.message}")
                }
                is ApiResult.Loading -> Unit
            }
        }
    }

    /**
     * Needs text, an image or both. The image is uploaded first, and its path is sent with the
     * comment. If the upload fails, a toast appears and the comment is still posted with no image.
     */
    private fun sendComment(videoId: String, content: String, imageUri: Uri? = null) {
        if (content.isBlank() && imageUri == null) {
            setEffect(VideoEffect.ShowToast("评论内容不能为空"))
            return
        }
        viewModelScope.launch {
            val uploadedImagePath: String? = if (imageUri != null) {
                // Upload path built from the user id, with 0 if there is no user. User 42 gives
                // "note/42/".
                val uploadDirectory = "note/${userStore.currentUser()?.userId ?: 0L}/"
                when (val uploadResult = attachmentRepository.uploadFile(imageUri, uploadDirectory)) {
                    is UploadResult.Success -> uploadResult.filePath
                    is UploadResult.Error -> {
                        setEffect(VideoEffect.ShowToast("图片上传失败"))
                        null
                    }
                }
            } else null

            // Checked after the upload, so an invalid id stops the comment only once the image is
            // already uploaded.
            val noteId = videoId.toIntOrNull()
            if (noteId == null) {
                setEffect(VideoEffect.ShowToast("无效的视频ID"))
                return@launch
            }

            when (val response = starZoneRepository.uploadNoteComment(noteId, content, uploadedImagePath)) {
                is ApiResult.Success -> {
                    setEffect(VideoEffect.ShowToast("评论成功"))
                    // On success, the full first-level list is reloaded instead of adding the
                    // comment locally, which also refreshes the count.
                    loadComments(videoId)
                    Log.d(TAG, "Send comment success: videoId=$videoId")
                }
                is ApiResult.Error -> {
                    setEffect(VideoEffect.ShowToast(response.message))
                    Log.e(TAG, "Send comment failed: ${response.message}")
                }
                is ApiResult.Loading -> Unit
            }
        }
    }

    /**
     * Chooses like or unlike from the event's flag. No local comment state changes here, and
     * failures only show a toast.
     */
    private fun handleLikeComment(commentId: String, currentlyLiked: Boolean) {
        viewModelScope.launch {
            when (val response = if (!currentlyLiked) starZoneRepository.likeComment(commentId) else starZoneRepository.unlikeComment(commentId)) {
                is ApiResult.Success -> {
                    Log.d(TAG, "Like comment success: commentId=$commentId")
                }
                is ApiResult.Error -> {
                    setEffect(VideoEffect.ShowToast(response.message))
                    Log.e(TAG, "Like comment failed: ${response.message}")
                }
                is ApiResult.Loading -> Unit
            }
        }
    }

    /**
     * Loads the replies under one comment and stores them on the matching comment in the list. Ids
     * in loadingSecondLevelComments act as an in-flight guard. The check happens before launching,
     * and the id is added inside the coroutine.
     */
    internal fun loadSecondLevelComments(commentId: String) {
        val currentLoadingIds = uiState.value.loadingSecondLevelComments
        if (currentLoadingIds.contains(commentId)) return

        viewModelScope.launch {
            setState { copy(loadingSecondLevelComments = loadingSecondLevelComments + commentId) }

            when (val response = starZoneRepository.getComment(commentId)) {
                is ApiResult.Success -> {
                    val secondLevelComments = response.data.list?.map { it.toUiComment() }.orEmpty()
                    setState {
                        copy(
                            loadingSecondLevelComments = loadingSecondLevelComments - commentId,
                            comments = if (comments.any { it.id == commentId }) {
                                comments.map { comment ->
                                    if (comment.id == commentId) {
                                        comment.copy(replies = secondLevelComments)
                                    } else comment
                                }
                            } else comments
                        )
                    }
                    Log.d(TAG, "Load second level comments success: commentId=$commentId, count=${secondLevelComments.size}")
                }
                is ApiResult.Error -> {
                    // The loading mark is also cleared on error, so the user can try again.
                    setState { copy(loadingSecondLevelComments = loadingSecondLevelComments - commentId) }
                    Log.e(TAG, "Load second level comments failed: ${response.message}")
                }
                is ApiResult.Loading -> Unit
            }
        }
    }

    /**
     * Posts a reply under commentId. A non-numeric videoId is sent as 0. On success the whole
     * comment list is reloaded through loadComments.
     */
    private fun replyComment(videoId: String, commentId: Int, content: String, replyToUserId: Int?) {
        if (content.isBlank()) {
            setEffect(VideoEffect.ShowToast("回复内容不能为空"))
            return
        }
        viewModelScope.launch {
            when (val response = starZoneRepository.addLevelTwoComment(videoId.toIntOrNull() ?: 0, commentId, content, replyToUserId)) {
                is ApiResult.Success -> {
                    setEffect(VideoEffect.ShowToast("回复成功"))
                    loadComments(videoId)
                    Log.d(TAG, "Reply comment success: commentId=$commentId")
                }
                is ApiResult.Error -> {
                    setEffect(VideoEffect.ShowToast(response.message))
                    Log.e(TAG, "Reply comment failed: ${response.message}")
                }
                is ApiResult.Loading -> Unit
            }
        }
    }

    /**
     * Entry point shared with other code for changing one video everywhere it appears.
     */
    internal fun updateVideoState(videoId: String, update: (VideoInfo) -> VideoInfo) {
        replaceVideoAcrossFeeds(videoId, update)
    }

    /**
     * Applies update to each copy of the video: in the visible list and in every tab cache, so a
     * video shown in two tabs changes in both. The preview covers are then rebuilt from the new
     * caches. All of this is computed from one uiState read and written in one setState.
     */
    private fun replaceVideoAcrossFeeds(videoId: String, update: (VideoInfo) -> VideoInfo) {
        val current = uiState.value
        val updatedVideos = current.videos.map { if (it.videoId == videoId) update(it) else it }
        val updatedFeedDataMap = current.tabFeedDataMap.mapValues { (_, data) ->
            data.copy(videos = data.videos.map { if (it.videoId == videoId) update(it) else it })
        }
        val updatedPreviewCovers = rebuildPreviewMap(updatedFeedDataMap, current.tabPreviewCovers)
        setState {
            copy(
                videos = updatedVideos,
                tabPreviewCovers = updatedPreviewCovers,
                tabFeedDataMap = updatedFeedDataMap
            )
        }
    }

    /**
     * A tab with no cache entry starts from a default PagerInfo. The lambda gets the current data
     * both as receiver and as argument, and its result replaces the entry.
     */
    internal fun updateTabFeedData(tabIndex: Int, update: PagerInfo.(PagerInfo) -> PagerInfo) {
        setState {
            val currentData = tabFeedDataMap[tabIndex] ?: PagerInfo()
            val updatedData = currentData.update(currentData)
            Log.d(TAG, "updateTabFeedData: tabIndex=$tabIndex, videosSize=${updatedData.videos.size}, isLoading=${updatedData.isLoading}, error=${updatedData.error}")
            copy(tabFeedDataMap = tabFeedDataMap + (tabIndex to updatedData))
        }
    }

    /**
     * Rebuilds the preview covers from the tab caches. Tabs missing from the cache keep their
     * cover from fallback. A cached tab whose first video has no cover, or that has no videos,
     * loses its entry.
     */
    private fun rebuildPreviewMap(
        tabFeedDataMap: Map<Int, PagerInfo>,
        fallback: Map<Int, String>
    ): Map<Int, String> {
        val previewCovers = fallback.toMutableMap()
        tabFeedDataMap.forEach { (tabIdx, data) ->
            val cover = data.videos.firstOrNull()?.coverUrl
            if (!cover.isNullOrEmpty()) {
                previewCovers[tabIdx] = cover
            } else {
                previewCovers.remove(tabIdx)
            }
        }
        return previewCovers
    }

    /**
     * Returns the same map instance when there are no videos or the cover has not changed.
     * Otherwise it returns a copy with this tab's cover set, and the stored state is not changed
     * here.
     */
    internal fun buildPreviewMap(tabIndex: Int, videos: List<VideoInfo>): Map<Int, String> {
        val cover = videos.firstOrNull()?.coverUrl ?: return uiState.value.tabPreviewCovers
        val currentMap = uiState.value.tabPreviewCovers
        if (currentMap[tabIndex] == cover) return currentMap
        return currentMap.toMutableMap().apply { put(tabIndex, cover) }
    }

    /**
     * Applies follow changes made on other screens to every video by that author, first in the
     * visible list and then in each tab cache. It runs for as long as viewModelScope is active.
     */
    private fun observeFollowStateChanges() {
        followStateManager.events
            .onEach { event ->
                Log.d(TAG, "Follow state changed from other page: userId=${event.userId}, isFollowed=${event.isFollowed}")

                setState {
                    val updatedVideos = videos.map { video ->
                        if (video.authorId == event.userId) {
                            video.copy(followed = event.isFollowed)
                        } else {
                            video
                        }
                    }
                    copy(videos = updatedVideos)
                }

                // Takes the tab keys after the visible update, then changes each cache through
                // updateTabFeedData.
                val updatedFeedDataMap = uiState.value.tabFeedDataMap
                updatedFeedDataMap.keys.forEach { tabIndex ->
                    updateTabFeedData(tabIndex) {
                        copy(videos = videos.map { video ->
                            if (video.authorId == event.userId) {
                                video.copy(followed = event.isFollowed)
                            } else {
                                video
                            }
                        })
                    }
                }
            }
            .launchIn(viewModelScope)
    }
}
