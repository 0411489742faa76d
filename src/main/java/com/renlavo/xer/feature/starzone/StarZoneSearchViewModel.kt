/*
 * Backs a three-tab search screen whose tabs are posts, topics and bloggers, each holding its own
 * list, total, loading, refreshing, load-more, has-more and error fields inside one
 * StarZoneSearchUiState exposed as a StateFlow. A query is stored with updateSearchQuery and then
 * run either for the selected tab only (performSearch, with changeTab filling other tabs lazily)
 * or for all three tabs at once (searchAll). Every search, refresh and load-more call goes to
 * ForumRepository with a fixed page size and an offset equal to the items already held. Follow
 * state for bloggers is shared with FlagStateStore: its live events patch the list, its stored
 * flags are applied to freshly fetched pages, and toggleFollow updates the screen first, then
 * calls the repository and either records the new flag or reverts.
 */
package com.renlavo.xer.feature.starzone

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlavo.xer.core.network.ApiResult
import com.renlavo.xer.data.model.SearchBlogger
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber
import unnamed.FlagStateStore
import unnamed.ForumRepository
import unnamed.StarZoneSearchUiState

/**
 * Hilt supplies the repository and the shared follow-flag store through the injected constructor.
 */
@HiltViewModel
class StarZoneSearchViewModel @Inject constructor(
    private val repository: ForumRepository,
    private val followStateManager: FlagStateStore
) : ViewModel() {

    companion object {
        private const val TAG = "StarZoneSearchVM"
        /**
         * Used both as the page length and as the limit of each request; offsets advance by the
         * count of items actually received, not by this constant.
         */
        private const val PAGE_SIZE = 20
    }

    /**
     * Single source of truth for the screen; every change goes through update so concurrent
     * coroutines (for example the three searches launched by searchAll) each apply their change to
     * the latest state rather than overwriting each other.
     */
    private val _uiState = MutableStateFlow(StarZoneSearchUiState())
    val uiState: StateFlow<StarZoneSearchUiState> = _uiState.asStateFlow()

    /**
     * Collection starts as soon as the view model exists so follow changes made elsewhere reach
     * this list, and it stops when viewModelScope is cancelled.
     */
    init {
        // 监听关注状态变化
        observeFollowStateChanges()
    }

    /**
     * 监听关注状态变化
     */
    private fun observeFollowStateChanges() {
        viewModelScope.launch {
            // The store identifies users by String id while bloggers carry an Int userId, so
            // matching below compares against userId.toString(); for example blogger 42 matches
            // event id "42".
            followStateManager.eventFlow.collect { event ->
                val userId = event.userId
                val newFollowed = event.isFollowed

                // 更新当前博主列表中的关注状态
                _uiState.update { state ->
                    val updatedBloggers = if (state.bloggers.isNotEmpty()) {
                        state.bloggers.map { blogger ->
                            if (blogger.userId.toString() == userId) {
                                // The code treats a non-null userFansId as followed: following
                                // keeps an existing value or falls back to the blogger's own
                                // userId, and unfollowing sets it to null.
                                blogger.copy(userFansId = if (newFollowed) blogger.userFansId ?: blogger.userId else null)
                            } else {
                                blogger
                            }
                        }
                    } else {
                        // With no bloggers loaded the list is kept as is; the event is not stored
                        // here, and later pages pick up the state through applyFollowOverrides
                        // instead.
                        state.bloggers
                    }
                    state.copy(bloggers = updatedBloggers)
                }
            }
        }
    }

    /**
     * 将 FlagStateStore 中的覆写状态应用到博主列表
     */
    private fun applyFollowOverrides(bloggers: List<SearchBlogger>): List<SearchBlogger> {
        // Reads the current snapshot of stored flags keyed by String user id, so bloggers fetched
        // after a follow change elsewhere still show the latest state even if the server response
        // lags.
        val overrides = followStateManager.flags.value
        // No stored flags means nothing to override, so the page is returned unchanged without
        // mapping.
        if (overrides.isEmpty()) return bloggers
        return bloggers.map { blogger ->
            val override = overrides[blogger.userId.toString()]
            if (override != null) {
                // Same rule as the live event handler: true marks the blogger as followed, false
                // clears userFansId, and bloggers without a flag keep the server value.
                blogger.copy(userFansId = if (override) blogger.userFansId ?: blogger.userId else null)
            } else {
                blogger
            }
        }
    }

    /**
     * 搜索笔记/帖子
     */
    private fun searchPosts() {
        val query = _uiState.value.searchQuery
        // A blank query (empty or whitespace only) makes no request and leaves the state
        // untouched.
        if (query.isBlank()) return

        viewModelScope.launch {
            // Sets the loading flag and clears any earlier error before the request, so the tab
            // shows a spinner rather than a stale error.
            _uiState.update { it.copy(postsLoading = true, postsError = null) }

            when (val result = repository.searchPosts(query, PAGE_SIZE, 0)) {
                is ApiResult.Loading -> {}
                is ApiResult.Success -> {
                    Timber.d("searchPosts success: total=${result.data.total}, count=${result.data.list.size}")
                    _uiState.update {
                        // The first page replaces the list; hasMore compares items received with
                        // the server total, e.g. 20 of 45 gives true and 12 of 12 gives false.
                        it.copy(
                            postsLoading = false,
                            posts = result.data.list,
                            postsTotal = result.data.total,
                            postsHasMore = result.data.list.size < result.data.total
                        )
                    }
                }
                is ApiResult.Error -> {
                    Timber.e("searchPosts error: ${result.message}")
                    _uiState.update {
                        it.copy(
                            postsLoading = false,
                            postsError = result.message
                        )
                    }
                }
            }
        }
    }

    /**
     * 搜索帖子/话题
     */
    private fun searchTopics() {
        val query = _uiState.value.searchQuery
        if (query.isBlank()) return

        viewModelScope.launch {
            // Same flow as searchPosts but for the topics tab and its own loading and error
            // fields.
            _uiState.update { it.copy(topicsLoading = true, topicsError = null) }

            when (val result = repository.searchTopics(query, PAGE_SIZE, 0)) {
                is ApiResult.Loading -> {}
                is ApiResult.Success -> {
                    Timber.d("searchTopics success: total=${result.data.total}, count=${result.data.list.size}")
                    _uiState.update {
                        it.copy(
                            topicsLoading = false,
                            topics = result.data.list,
                            topicsTotal = result.data.total,
                            topicsHasMore = result.data.list.size < result.data.total
                        )
                    }
                }
                is ApiResult.Error -> {
                    Timber.e("searchTopics error: ${result.message}")
                    _uiState.update {
                        it.copy(
                            topicsLoading = false,
                            topicsError = result.message
                        )
                    }
                }
            }
        }
    }

    /**
     * 搜索博主
     */
    private fun searchBloggers() {
        val query = _uiState.value.searchQuery
        if (query.isBlank()) return

        viewModelScope.launch {
            // Same flow as the other first-page searches, plus applying stored follow flags to the
            // received bloggers.
            _uiState.update { it.copy(bloggersLoading = true, bloggersError = null) }

            when (val result = repository.searchBloggers(query, PAGE_SIZE, 0)) {
                is ApiResult.Loading -> {}
                is ApiResult.Success -> {
                    Timber.d("searchBloggers success: total=${result.data.total}, count=${result.data.list.size}")

                    // Overrides are applied before the page enters state so the list never briefly
                    // shows an outdated follow state.
                    val filteredBloggers = applyFollowOverrides(result.data.list)

                    _uiState.update {
                        it.copy(
                            bloggersLoading = false,
                            bloggers = filteredBloggers,
                            bloggersTotal = result.data.total,
                            bloggersHasMore = filteredBloggers.size < result.data.total
                        )
                    }
                }
                is ApiResult.Error -> {
                    Timber.e("searchBloggers error: ${result.message}")
                    _uiState.update {
                        it.copy(
                            bloggersLoading = false,
                            bloggersError = result.message
                        )
                    }
                }
            }
        }
    }

    /**
     * 切换 Tab
     */
    fun changeTab(index: Int) {
        // The tab index is stored first; 0, 1 and 2 are the posts, topics and bloggers tabs, and
        // any other index only changes the selection.
        _uiState.update { it.copy(selectedTab = index) }
        // 切换到新 Tab 时，如果有搜索关键词且当前 Tab 未搜索过，自动触发搜索
        val state = _uiState.value
        // Auto search runs only after a search has been made with a non-blank query, so switching
        // tabs before searching triggers no request.
        if (state.hasSearched && state.searchQuery.isNotBlank()) {
            when (index) {
                // An empty list that is not already loading means this tab has not been fetched
                // for the current query; a tab that is loading or has results is left alone to
                // avoid duplicate requests.
                0 -> if (state.posts.isEmpty() && !state.postsLoading) searchPosts()
                1 -> if (state.topics.isEmpty() && !state.topicsLoading) searchTopics()
                2 -> if (state.bloggers.isEmpty() && !state.bloggersLoading) searchBloggers()
            }
        }
    }

    /**
     * 清除搜索
     */
    fun clearSearch() {
        // Replaces the whole state with defaults, which also drops the query, the selected tab and
        // hasSearched.
        _uiState.update { StarZoneSearchUiState() }
    }

    /**
     * 下拉刷新笔记/帖子
     */
    fun refreshPosts() {
        // Pull-to-refresh reloads page one with offset 0 and uses the separate refreshing flag, so
        // the list stays visible while the refresh runs.
        val query = _uiState.value.searchQuery
        if (query.isBlank()) return

        viewModelScope.launch {
            // On success the list is replaced, not appended, which resets the pagination offset to
            // the new page size.
            _uiState.update { it.copy(postsRefreshing = true, postsError = null) }
            when (val result = repository.searchPosts(query, PAGE_SIZE, 0)) {
                is ApiResult.Loading -> {}
                is ApiResult.Success -> {
                    Timber.d("refreshPosts success: total=${result.data.total}")
                    _uiState.update {
                        it.copy(
                            postsRefreshing = false,
                            posts = result.data.list,
                            postsTotal = result.data.total,
                            postsHasMore = result.data.list.size < result.data.total
                        )
                    }
                }
                is ApiResult.Error -> {
                    Timber.e("refreshPosts error: ${result.message}")
                    // On failure the old list stays and only the error is shown.
                    _uiState.update { it.copy(postsRefreshing = false, postsError = result.message) }
                }
            }
        }
    }

    /**
     * 下拉刷新帖子/话题
     */
    fun refreshTopics() {
        val query = _uiState.value.searchQuery
        if (query.isBlank()) return

        viewModelScope.launch {
            _uiState.update { it.copy(topicsRefreshing = true, topicsError = null) }
            when (val result = repository.searchTopics(query, PAGE_SIZE, 0)) {
                is ApiResult.Loading -> {}
                is ApiResult.Success -> {
                    Timber.d("refreshTopics success: total=${result.data.total}")
                    _uiState.update {
                        it.copy(
                            topicsRefreshing = false,
                            topics = result.data.list,
                            topicsTotal = result.data.total,
                            topicsHasMore = result.data.list.size < result.data.total
                        )
                    }
                }
                is ApiResult.Error -> {
                    Timber.e("refreshTopics error: ${result.message}")
                    _uiState.update { it.copy(topicsRefreshing = false, topicsError = result.message) }
                }
            }
        }
    }

    /**
     * 下拉刷新博主
     */
    fun refreshBloggers() {
        val query = _uiState.value.searchQuery
        if (query.isBlank()) return

        viewModelScope.launch {
            _uiState.update { it.copy(bloggersRefreshing = true, bloggersError = null) }
            when (val result = repository.searchBloggers(query, PAGE_SIZE, 0)) {
                is ApiResult.Loading -> {}
                is ApiResult.Success -> {
                    Timber.d("refreshBloggers success: total=${result.data.total}")

                    // Refreshed bloggers also get stored follow flags applied, matching
                    // searchBloggers.
                    val filteredBloggers = applyFollowOverrides(result.data.list)

                    _uiState.update {
                        it.copy(
                            bloggersRefreshing = false,
                            bloggers = filteredBloggers,
                            bloggersTotal = result.data.total,
                            bloggersHasMore = filteredBloggers.size < result.data.total
                        )
                    }
                }
                is ApiResult.Error -> {
                    Timber.e("refreshBloggers error: ${result.message}")
                    _uiState.update { it.copy(bloggersRefreshing = false, bloggersError = result.message) }
                }
            }
        }
    }

    /**
     * 执行搜索
     */
    fun performSearch() {
        // Requires a non-blank query; otherwise nothing changes, not even hasSearched.
        if (_uiState.value.searchQuery.isNotBlank()) {
            // All three lists are emptied so a tab that is not searched now counts as unfetched,
            // and changeTab will fetch it with the new query when selected.
            _uiState.update { it.copy(hasSearched = true, posts = emptyList(), topics = emptyList(), bloggers = emptyList()) }
            // 根据当前 Tab 搜索对应内容
            when (_uiState.value.selectedTab) {
                // Only the selected tab is fetched here; an index outside 0 to 2 fetches nothing.
                0 -> searchPosts()
                1 -> searchTopics()
                2 -> searchBloggers()
            }
        }
    }

    /**
     * 更新搜索关键词
     */
    fun updateSearchQuery(query: String) {
        // Storing the text starts no search; one of the search calls must follow.
        _uiState.update { it.copy(searchQuery = query) }
    }

    /**
     * 搜索全部 Tab 内容
     */
    fun searchAll() {
        val query = _uiState.value.searchQuery
        if (query.isBlank()) return

        // 重置所有数据和 hasMore 标志
        _uiState.update {
            // hasMore is set to true for every tab so load-more is not blocked by the previous
            // query's final page before the new results arrive.
            it.copy(
                posts = emptyList(), postsHasMore = true,
                topics = emptyList(), topicsHasMore = true,
                bloggers = emptyList(), bloggersHasMore = true,
                hasSearched = true
            )
        }

        // 同时搜索所有类型
        searchPosts()
        // The three searches run as separate coroutines and finish in any order, each touching
        // only its own tab's fields.
        searchTopics()
        searchBloggers()
    }

    /**
     * 加载更多笔记/帖子
     */
    fun loadMorePosts() {
        val state = _uiState.value
        // Skips when a load-more is already running, when the last page has been reached, or when
        // there is no query, so repeated scroll triggers do not send overlapping requests.
        if (state.postsLoadingMore || !state.postsHasMore || state.searchQuery.isBlank()) return

        viewModelScope.launch {
            _uiState.update { it.copy(postsLoadingMore = true) }

            // Query and offset come from the snapshot taken before launching; with 20 posts held
            // the request asks for items starting at offset 20.
            when (val result = repository.searchPosts(state.searchQuery, PAGE_SIZE, state.posts.size)) {
                is ApiResult.Loading -> {}
                is ApiResult.Success -> {
                    Timber.d("loadMorePosts success: count=${result.data.list.size}")
                    // Appends to the latest list and recomputes hasMore, e.g. 40 held plus 5
                    // received against a total of 45 gives 45 < 45, so false.
                    _uiState.update {
                        it.copy(
                            postsLoadingMore = false,
                            posts = it.posts + result.data.list,
                            postsHasMore = it.posts.size + result.data.list.size < result.data.total
                        )
                    }
                }
                is ApiResult.Error -> {
                    Timber.e("loadMorePosts error: ${result.message}")
                    // On failure only the load-more flag is cleared; the list and hasMore are
                    // kept, so the next scroll trigger retries the same offset.
                    _uiState.update { it.copy(postsLoadingMore = false) }
                }
            }
        }
    }

    /**
     * 加载更多帖子/话题
     */
    fun loadMoreTopics() {
        val state = _uiState.value
        // Same guard as loadMorePosts, using the topics fields.
        if (state.topicsLoadingMore || !state.topicsHasMore || state.searchQuery.isBlank()) return

        viewModelScope.launch {
            _uiState.update { it.copy(topicsLoadingMore = true) }

            when (val result = repository.searchTopics(state.searchQuery, PAGE_SIZE, state.topics.size)) {
                is ApiResult.Loading -> {}
                is ApiResult.Success -> {
                    Timber.d("loadMoreTopics success: count=${result.data.list.size}")
                    _uiState.update {
                        it.copy(
                            topicsLoadingMore = false,
                            topics = it.topics + result.data.list,
                            topicsHasMore = it.topics.size + result.data.list.size < result.data.total
                        )
                    }
                }
                is ApiResult.Error -> {
                    Timber.e("loadMoreTopics error: ${result.message}")
                    _uiState.update { it.copy(topicsLoadingMore = false) }
                }
            }
        }
    }

    /**
     * 加载更多博主
     */
    fun loadMoreBloggers() {
        val state = _uiState.value
        // Same guard as loadMorePosts, using the bloggers fields.
        if (state.bloggersLoadingMore || !state.bloggersHasMore || state.searchQuery.isBlank()) return

        viewModelScope.launch {
            _uiState.update { it.copy(bloggersLoadingMore = true) }

            // The offset is the number of bloggers held, e.g. 20 after the first page.
            when (val result = repository.searchBloggers(state.searchQuery, PAGE_SIZE, state.bloggers.size)) {
                is ApiResult.Loading -> {}
                is ApiResult.Success -> {
                    Timber.d("loadMoreBloggers success: count=${result.data.list.size}")

                    // Only the new page is overridden; bloggers already held were adjusted when
                    // they arrived or by live events.
                    val filteredNewBloggers = applyFollowOverrides(result.data.list)

                    _uiState.update {
                        it.copy(
                            bloggersLoadingMore = false,
                            bloggers = it.bloggers + filteredNewBloggers,
                            bloggersHasMore = it.bloggers.size + filteredNewBloggers.size < result.data.total
                        )
                    }
                }
                is ApiResult.Error -> {
                    Timber.e("loadMoreBloggers error: ${result.message}")
                    _uiState.update { it.copy(bloggersLoadingMore = false) }
                }
            }
        }
    }

    /**
     * 关注/取消关注博主
     *
     * @param userId 目标用户 ID
     * @param isCurrentlyFollowed 操作前的关注状态
     */
    fun toggleFollow(userId: Int, isCurrentlyFollowed: Boolean) {
        // The change to the list is shown before the network call, so the button responds at once
        // and is undone only if the call fails.
        viewModelScope.launch {
            // 乐观更新 UI
            _uiState.update { state ->
                val updatedBloggers = state.bloggers.map { blogger ->
                    if (blogger.userId == userId) {
                        // Flips the state: a followed blogger loses userFansId, an unfollowed one
                        // gets their own userId as the marker.
                        blogger.copy(userFansId = if (isCurrentlyFollowed) null else userId)
                    } else {
                        blogger
                    }
                }
                state.copy(bloggers = updatedBloggers)
            }

            // isCurrentlyFollowed is the state before the tap, so false means follow and true
            // means unfollow.
            val result = if (!isCurrentlyFollowed) {
                repository.followUser(userId.toString())
            } else {
                repository.unfollowUser(userId.toString())
            }

            when (result) {
                is ApiResult.Loading -> {}
                is ApiResult.Success -> {
                    // Only a successful call writes the new flag to the shared store, which later
                    // pages and other observers of that store read.
                    Timber.d("toggleFollow success: userId=$userId, wasFollowed=$isCurrentlyFollowed")
                    // 通知 FlagStateStore
                    followStateManager.setFlag(userId.toString(), !isCurrentlyFollowed)
                }
                is ApiResult.Error -> {
                    Timber.e("toggleFollow error: ${result.message}")
                    // 回滚 UI
                    _uiState.update { state ->
                        val rolledBack = state.bloggers.map { blogger ->
                            if (blogger.userId == userId) {
                                // Restores the pre-tap state, with userId standing in as the
                                // marker when the blogger had been followed.
                                blogger.copy(userFansId = if (isCurrentlyFollowed) userId else null)
                            } else {
                                blogger
                            }
                        }
                        state.copy(bloggers = rolledBack)
                    }
                }
            }
        }
    }
}
