/*
 * Drives a topic detail screen by loading the topic's header info and a paged list of its notes,
 * and exposing both through one StateFlow of TopicDetailUiState. Construction starts the header
 * load, the first page load and a collector of follow events from FlagStateStore, all in
 * viewModelScope. Each post page goes from the repository into handlePostsResult. That method
 * merges stored follow flags, replaces or appends the list, advances currentPage and then fetches
 * comment counts for posts lacking one. User actions update the same state: sort change, following
 * the topic or an author, and liking a post, where likes are applied at once and rolled back on
 * error or timeout.
 */
package com.renlavo.xer.feature.starzone

import com.renlavo.xer.core.network.AuthEventBus
import unnamed.runWithTimeout
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlavo.xer.core.network.ApiException
import com.renlavo.xer.core.network.ApiResult
import com.renlavo.xer.core.network.ApiService
import com.renlavo.xer.core.network.requireSuccess
import com.renlavo.xer.data.model.LevelOneCommentListRequest
import com.renlavo.xer.data.model.TopicNoteListResponse
import com.renlavo.xer.data.model.TopicNotePost
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ApiOutcome
import unnamed.FlagStateStore
import unnamed.FollowEvent
import unnamed.ForumRepository
import unnamed.TopicDetailUiState

@HiltViewModel
class TopicDetailViewModel @Inject constructor(
    private val repository: ForumRepository,
    private val apiService: ApiService,
    private val followStateManager: FlagStateStore,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * ACTION_TIMEOUT_MS is read only by toggleLikePost, as the limit passed to runWithTimeout.
     */
    private companion object {
        const val ACTION_TIMEOUT_MS = 5_000L
    }

    /**
     * Construction fails with IllegalStateException when the saved state has no "topicId" entry,
     * so every later request can use it without a null check.
     */
    private val topicId: String = checkNotNull(savedStateHandle["topicId"])

    private val _uiState = MutableStateFlow(TopicDetailUiState())
    val uiState: StateFlow<TopicDetailUiState> = _uiState.asStateFlow()

    /**
     * Pages start at 1. The page is reset on refresh and advanced only after a non-empty page
     * arrives, so with pageSize 20 the third page requests startRow 40.
     */
    private var currentPage = 1
    private val pageSize = 20
    /**
     * Holds the one in-flight page load. loadPosts cancels it before starting another, so a
     * refresh or sort change discards a slower earlier response.
     */
    private var postsJob: Job? = null
    /**
     * Note ids whose comment count request is running, so a note seen again in a later page is not
     * fetched twice. Both sets are touched only outside withContext(Dispatchers.IO), that is, on
     * viewModelScope's main dispatcher.
     */
    private val loadingCommentCountNoteIds = mutableSetOf<Int>()
    /**
     * Note ids with a like or unlike in progress. A repeated tap on the same note is ignored until
     * its request ends.
     */
    private val pendingLikePostIds = mutableSetOf<Int>()

    /**
     * The header and post loads both set isLoading, and whichever finishes first clears it.
     */
    init {
        loadTopicDetail()
        loadTopicData()
        observeFollowStateChanges()
    }

    /**
     * Starts one request per distinct note id that has no comment count. Only data.total is read,
     * and it is written only when the response code is 200 and total is non-null.
     */
    private fun backfillMissingCommentCounts(posts: List<TopicNotePost>) {
        posts
            .filterNot(::hasCommentCountFromApi)
            .map(TopicNotePost::noteId)
            .distinct()
            .forEach { noteId ->
                if (!loadingCommentCountNoteIds.add(noteId)) {
                    // A false return from add means a request for this note is already running.
                    return@forEach
                }

                viewModelScope.launch {
                    try {
                        val response = withContext(Dispatchers.IO) {
                            apiService.queryLevelOneCommentList(
                                LevelOneCommentListRequest(noteId, 1, 0, type = 0)
                            )
                        }
                        val total = response.data?.total
                        if (response.code == 200 && total != null) {
                            _uiState.update { state ->
                                state.copy(
                                    posts = state.posts.map { post ->
                                        if (post.noteId == noteId) {
                                            // The map runs over the state at completion time, so
                                            // posts appended after launch with the same noteId get
                                            // the count too.
                                            post.copy(commentTotality = total.toString())
                                        } else {
                                            post
                                        }
                                    }
                                )
                            }
                        }
                    } catch (_: Exception) {
                        // Comment counts that fail to load are left as they are.
                    } finally {
                        // This runs on success, failure and cancellation alike, so the note can be
                        // fetched again when a later page brings it.
                        loadingCommentCountNoteIds.remove(noteId)
                    }
                }
            }
    }

    /**
     * A count counts as present when commentTotality is non-blank or the nested map has one. For
     * example, "" with a null ccsTotalityMap leads to a fetch.
     */
    private fun hasCommentCountFromApi(post: TopicNotePost): Boolean {
        return !post.commentTotality.isNullOrBlank() || post.ccsTotalityMap?.commentTotality != null
    }

    /**
     * A refresh resets the page and clears any error. Load-more only raises its own flag, and an
     * existing error stays.
     */
    private fun loadPosts(isRefresh: Boolean) {
        if (isRefresh) {
            currentPage = 1
            _uiState.update { it.copy(isRefreshing = true, error = null) }
        } else {
            _uiState.update { it.copy(isLoadingMore = true) }
        }

        // Computed before launch from the page at call time. The sortType passed below is also
        // read at call time.
        val startRow = (currentPage - 1) * pageSize

        postsJob?.cancel()
        postsJob = viewModelScope.launch {
            repository.queryNoteTopicList(
                pageSize = pageSize,
                startRow = startRow,
                sortType = _uiState.value.sortType,
                topicId = topicId
            ).collect { result ->
                handlePostsResult(result, isRefresh)
            }
        }
    }

    private suspend fun handlePostsResult(
        result: ApiResult<TopicNoteListResponse>,
        isRefresh: Boolean
    ) {
        when (result) {
            is ApiResult.Loading -> {
                // The full-screen loading flag is set only for a refresh of an empty list.
                // Otherwise the refreshing or load-more flag already shows progress.
                if (isRefresh && _uiState.value.posts.isEmpty()) {
                    _uiState.update { it.copy(isLoading = true) }
                }
            }
            is ApiResult.Success -> {
                val data = result.data
                var posts = data.list
                Log.d("TopicDetail", "Posts API Response: total=${data.total}, posts=${posts.size}")
                posts.forEachIndexed { index, post ->
                    Log.d("TopicDetail", "Post[$index]: noteId=${post.noteId}, name=${post.name}, title=${post.noteTitle?.take(20)}")
                }
                // 合并全局关注状态
                val flags = followStateManager.flags.value
                // Flags are keyed by user id as a string. Posts without a userId, or whose author
                // has no flag, keep the server's follow values.
                if (flags.isNotEmpty()) {
                    posts = posts.map { post ->
                        val uid = post.userId ?: return@map post
                        val isFollowed = flags[uid.toString()] ?: return@map post
                        // A followed author keeps the existing fans value, or 1 when it is null.
                        // An unfollowed author gets 0. For example, fans 7 becomes 0 on unfollow,
                        // and null becomes 1 on follow.
                        post.copy(
                            follow = if (isFollowed) 1 else 0,
                            fans = if (isFollowed) (post.fans ?: 1) else 0
                        )
                    }
                }
                // A full page means more may follow: 20 of 20 sets hasMore, 13 clears it. On
                // load-more the page is appended to the posts already shown.
                _uiState.update { state ->
                    state.copy(
                        isLoading = false,
                        isLoadingMore = false,
                        isRefreshing = false,
                        posts = if (isRefresh) posts else state.posts + posts,
                        error = null,
                        hasMore = posts.size >= pageSize
                    )
                }
                // After an empty page the page number stays, so the next call requests the same
                // startRow.
                if (posts.isNotEmpty()) {
                    currentPage++
                }
                // Runs after the state update, so the backfill's later map finds these posts in
                // the list.
                backfillMissingCommentCounts(posts)
            }
            is ApiResult.Error -> {
                // With no posts shown, the message becomes the screen error. Otherwise it is shown
                // as a toast and the error is cleared.
                _uiState.update { state ->
                    state.copy(
                        isLoading = false,
                        isLoadingMore = false,
                        isRefreshing = false,
                        error = if (state.posts.isEmpty()) result.message else null,
                        toastMessage = if (state.posts.isNotEmpty()) result.message else null
                    )
                }
            }
        }
    }

    private fun loadTopicData() {
        loadPosts(true)
    }

    private fun loadTopicDetail() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                val response = withContext(Dispatchers.IO) {
                    apiService.queryForumTopicInfo(topicId)
                }
                // When requireSuccess throws, the catch below clears isLoading and stores the
                // message as the screen error.
                response.requireSuccess()
                val data = response.data
                Log.d("TopicDetail", "API Response: topic=${data?.topic?.topicName}, participants=${data?.topicRef?.size}")
                // isFollowing is true only when utl equals 1, and a missing topicRef becomes an
                // empty list.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        topic = data?.topic,
                        topicRef = data?.topicRef ?: emptyList(),
                        isFollowing = data?.utl == 1,
                        error = null
                    )
                }
            } catch (e: Exception) {
                Log.e("TopicDetail", "Error loading topic detail", e)
                _uiState.update {
                    // The fallback text is used when the exception carries no message.
                    it.copy(isLoading = false, error = e.message ?: "加载失败")
                }
            }
        }
    }

    /**
     * The collector lives as long as viewModelScope, so follow changes made on other screens also
     * reach this list.
     */
    private fun observeFollowStateChanges() {
        viewModelScope.launch {
            followStateManager.events.collect { event ->
                handleFollowStateChange(event)
            }
        }
    }

    /**
     * Matches by comparing post.userId as a string with event.userId. It uses the same fans rule
     * as handlePostsResult, and an empty list is left untouched.
     */
    private fun handleFollowStateChange(event: FollowEvent) {
        _uiState.update { state ->
            if (state.posts.isEmpty()) return@update state

            state.copy(
                posts = state.posts.map { post ->
                    if (post.userId?.toString() == event.userId) {
                        post.copy(
                            follow = if (event.isFollowed) 1 else 0,
                            fans = if (event.isFollowed) (post.fans ?: 1) else 0
                        )
                    } else post
                }
            )
        }
    }

    /**
     * Reloads the header and the first page of posts. The page load cancels any running page load
     * through postsJob.
     */
    fun refresh() {
        loadTopicDetail()
        loadPosts(isRefresh = true)
    }

    fun loadMore() {
        // Ignored while a load-more is running or after a short page has cleared hasMore.
        if (_uiState.value.isLoadingMore || !_uiState.value.hasMore) return
        loadPosts(isRefresh = false)
    }

    fun changeSortType(type: Int) {
        // Picking the current sort again causes no reload. Otherwise the list restarts from page 1
        // with the new sortType.
        if (_uiState.value.sortType == type) return
        _uiState.update { it.copy(sortType = type) }
        loadPosts(isRefresh = true)
    }

    fun toggleFollowTopic() {
        val state = _uiState.value
        // Only one topic follow request runs at a time. The flag is set inside the coroutine and
        // cleared in every branch below.
        if (state.isFollowPending) return

        // Captured before the request, so the result flips this value rather than one read after
        // the response.
        val currentFollowing = state.isFollowing
        // type: 1=关注, 2=取消关注
        val type = if (currentFollowing) "2" else "1"

        viewModelScope.launch {
            _uiState.update { it.copy(isFollowPending = true) }

            try {
                val response = withContext(Dispatchers.IO) {
                    apiService.followOrUncheckTopic(
                        topicId = topicId,
                        modifyType = type
                    )
                }

                // Any throw from here skips the success update and reaches one of the catch
                // blocks, which still clear isFollowPending.
                response.requireSuccess()

                _uiState.update {
                    it.copy(
                        isFollowing = !currentFollowing,
                        isFollowPending = false,
                        toastMessage = if (currentFollowing) "已取消关注" else "关注成功"
                    )
                }
            } catch (e: ApiException) {
                Log.e("TopicDetail", "Toggle follow topic failed: code=${e.code}, msg=${e.message}", e)
                _uiState.update {
                    it.copy(
                        isFollowPending = false,
                        toastMessage = if (e.code == AuthEventBus.CODE_NOT_LOGGED_IN) {
                            "请先登录"
                        } else {
                            e.message
                        }
                    )
                }
            } catch (e: Exception) {
                Log.e("TopicDetail", "Toggle follow topic failed", e)
                _uiState.update {
                    it.copy(
                        isFollowPending = false,
                        toastMessage = "操作失败：${e.message}"
                    )
                }
            }
        }
    }

    /**
     * Unlike the topic follow, there is no pending guard, so repeated taps send repeated requests.
     */
    fun toggleFollowUser(userId: String, isCurrentlyFollowing: Boolean) {
        val type = if (isCurrentlyFollowing) "2" else "1"
        val newFollowState = !isCurrentlyFollowing

        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    apiService.interestForumTopic(
                        modifyType = type,
                        userId = userId
                    )
                }
                // Only after success are all posts by this author updated. setFlag then records
                // the new state in FlagStateStore, whose flags are merged into later pages.
                response.requireSuccess()
                // 成功后更新 UI 并广播状态变化
                _uiState.update { state ->
                    state.copy(
                        posts = state.posts.map { post ->
                            if (post.userId?.toString() == userId) {
                                post.copy(follow = if (newFollowState) 1 else 0,
                                    fans = if (newFollowState) (post.fans ?: 1) else 0)
                            } else post
                        },
                        toastMessage = if (isCurrentlyFollowing) "已取消关注" else "关注成功"
                    )
                }
                // 广播全局关注状态变化
                followStateManager.setFlag(userId, newFollowState)
            } catch (e: ApiException) {
                Log.e("TopicDetail", "Toggle follow user failed: code=${e.code}, msg=${e.message}", e)
                _uiState.update { it.copy(toastMessage = if (e.code == AuthEventBus.CODE_NOT_LOGGED_IN) "请先登录" else e.message) }
            } catch (e: Exception) {
                Log.e("TopicDetail", "Toggle follow user failed", e)
                _uiState.update { it.copy(toastMessage = "操作失败：${e.message}") }
            }
        }
    }

    /**
     * Applies the like at once and sends the request afterwards. The snapshot taken before the
     * change serves for rollback.
     */
    fun toggleLikePost(noteId: Int, isCurrentlyLiked: Boolean) {
        viewModelScope.launch {
            // The check happens inside the coroutine, so a duplicate tap launches a coroutine that
            // ends here at once.
            if (!pendingLikePostIds.add(noteId)) return@launch

            val newLikeState = !isCurrentlyLiked
            // A rollback restores the like fields of this post from this snapshot.
            val previousPosts = _uiState.value.posts

            _uiState.update { state ->
                state.copy(
                    posts = state.posts.map { post ->
                        if (post.noteId == noteId) {
                            // The count moves by one and never goes below zero. For example, 5
                            // becomes 6 on like, and 0 stays 0 on unlike.
                            post.copy(
                                numberOfCollect = ((post.numberOfCollect ?: 0) + if (isCurrentlyLiked) -1 else 1)
                                    .coerceAtLeast(0),
                                collect = if (newLikeState) 1 else 0
                            )
                        } else {
                            post
                        }
                    }
                )
            }

            try {
                when (
                    val result = runWithTimeout(ACTION_TIMEOUT_MS) {
                        if (newLikeState) {
                            repository.collectNote(noteId.toString())
                        } else {
                            repository.uncollectNote(noteId.toString())
                        }
                    }
                ) {
                    is ApiOutcome.Completed -> {
                        when (val apiResult = result.value) {
                            is ApiResult.Success -> {
                                // Success keeps the values already applied, and nothing is fetched
                                // again.
                                Log.d("TopicDetail", "Toggle like post success: noteId=$noteId, willLike=$newLikeState")
                            }

                            is ApiResult.Error -> {
                                Log.e("TopicDetail", "Toggle like post failed: ${apiResult.message}")
                                _uiState.update {
                                    it.copy(
                                        posts = restoreLike(it.posts, previousPosts, noteId),
                                        toastMessage = apiResult.message
                                    )
                                }
                            }

                            // A Loading result at this point is rolled back like an error, but
                            // without a toast.
                            ApiResult.Loading -> {
                                _uiState.update { it.copy(posts = restoreLike(it.posts, previousPosts, noteId)) }
                            }
                        }
                    }

                    ApiOutcome.TimedOut -> {
                        _uiState.update {
                            it.copy(
                                posts = restoreLike(it.posts, previousPosts, noteId),
                                toastMessage = if (newLikeState) "当前网络环境不佳，点赞失败" else "当前网络环境不佳，取消点赞失败"
                            )
                        }
                    }
                }
            } finally {
                // Releases the note even if an exception leaves the coroutine, so the next tap is
                // accepted.
                pendingLikePostIds.remove(noteId)
            }
        }
    }

    /**
     * Only numberOfCollect and collect are taken from the snapshot, so other changes made to the
     * post since, such as a comment count, are kept. A note missing from the snapshot leaves the
     * list as it is.
     */
    private fun restoreLike(
        posts: List<TopicNotePost>,
        previousPosts: List<TopicNotePost>,
        noteId: Int
    ): List<TopicNotePost> {
        val previous = previousPosts.firstOrNull { it.noteId == noteId } ?: return posts
        return posts.map { post ->
            if (post.noteId == noteId) {
                post.copy(numberOfCollect = previous.numberOfCollect, collect = previous.collect)
            } else {
                post
            }
        }
    }

    fun clearToastMessage() {
        _uiState.update { it.copy(toastMessage = null) }
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    /**
     * Reloads only what is missing: the header when no topic is loaded, and the first page when
     * the list is empty.
     */
    fun retry() {
        clearError()
        if (_uiState.value.topic == null) {
            loadTopicDetail()
        }
        if (_uiState.value.posts.isEmpty()) {
            loadPosts(isRefresh = true)
        }
    }

    /**
     * Adds one to the post's commentCount and writes the result to both count fields. The nested
     * map is updated only when it is non-null.
     */
    fun increasePostCommentCount(noteId: Int) {
        _uiState.update { state ->
            var changed = false
            val posts = state.posts.map { post ->
                if (post.noteId == noteId) {
                    val newCount = post.commentCount + 1
                    changed = true
                    post.copy(
                        commentTotality = newCount.toString(),
                        ccsTotalityMap = post.ccsTotalityMap?.copy(commentTotality = newCount)
                    )
                } else post
            }
            // When no post matched, the same state object is returned and no copy is made.
            if (changed) state.copy(posts = posts) else state
        }
    }
}
