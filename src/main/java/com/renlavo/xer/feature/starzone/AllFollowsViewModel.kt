/*
 * Keeps the screen state for two paged lists, followed bloggers (searchable by keyword) and notes
 * from followed users, and loads the first page of both when created. Every change goes into one
 * MutableStateFlow that the UI reads as uiState. All three blogger fetches (first load, refresh,
 * load-more) drop users the shared FlagStateStore marks false. A collector on the store's events
 * also prunes the shown list or reloads it. Paging passes the current list size as the start row
 * and compares the running count with the server total to decide whether more pages remain.
 */
package com.renlavo.xer.feature.starzone

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlavo.xer.core.network.ApiResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber
import unnamed.AllFollowsUiState
import unnamed.FlagStateStore
import unnamed.ForumRepository

/**
 * 全部关注 ViewModel
 * 管理关注博主列表和关注动态列表
 */
@HiltViewModel
class AllFollowsViewModel @Inject constructor(
    private val repository: ForumRepository,
    private val followStateManager: FlagStateStore
) : ViewModel() {

    companion object {
        private const val TAG = "AllFollowsVM"
        /**
         * Page size for both lists; later start rows come from list sizes, so they need not be
         * multiples of 20.
         */
        private const val PAGE_SIZE = 20
    }

    /**
     * Every write goes through update, so coroutines finishing at the same time apply their
     * changes as atomic read-modify-write steps on the latest state.
     */
    private val _uiState = MutableStateFlow(AllFollowsUiState())
    val uiState: StateFlow<AllFollowsUiState> = _uiState.asStateFlow()

    /**
     * Holds the running first-page load or refresh; the next load or refresh cancels it so an
     * older response cannot overwrite a newer one.
     */
    private var bloggersJob: Job? = null
    /**
     * Cancelled by loadBloggers and refreshBloggers so a page fetched for an old keyword is not
     * appended to a fresh first page.
     */
    private var loadMoreBloggersJob: Job? = null
    // Keyword the shown blogger list was last loaded with.
    private var bloggersKeyword: String? = null

    /**
     * Both first loads are launched before the event collector starts; each runs in its own
     * coroutine on viewModelScope.
     */
    init {
        loadBloggers()
        loadNotes()
        observeFollowStateChanges()
    }

    /**
     * 监听关注状态变化
     * 当关注状态改变时，从列表中移除已取消关注的用户
     */
    private fun observeFollowStateChanges() {
        viewModelScope.launch {
            // Collects for the ViewModel's whole life and handles events one at a time; only
            // userId is read from each event.
            followStateManager.events.collect { event ->
                // 如果是全部刷新，直接重新加载
                if (event.userId.isBlank()) { // an event naming no user asks for a full reload
                    // Reloads with whatever query text is in the state, then skips the removal
                    // step for this event.
                    refreshBloggers()
                    return@collect
                }

                // 如果列表中有该用户，从列表中移除
                _uiState.update { state ->
                    if (state.bloggers.any { it.userId?.toString() == event.userId }) {
                        // Total is lowered only when the user was actually shown, and floored at
                        // 0. A total of 1 becomes 0, and 0 stays 0. A later event for a user
                        // already removed therefore changes nothing.
                        state.copy(
                            bloggers = state.bloggers.filter { blogger ->
                                // 匹配 userId
                                blogger.userId?.toString() != event.userId
                            },
                            bloggersTotal = maxOf(0, state.bloggersTotal - 1)
                        )
                    } else {
                        // Returning the same instance leaves the StateFlow value equal, so no new
                        // value is emitted.
                        state
                    }
                }

            }
        }
    }

    /**
     * 加载关注博主列表（带搜索）
     * @param search 搜索关键词，null 表示不过滤
     */
    fun loadBloggers(search: String? = null) {
        // Both blogger jobs are cancelled so neither an older first page nor a pending next page
        // can land after this one.
        bloggersJob?.cancel()
        loadMoreBloggersJob?.cancel()
        bloggersJob = viewModelScope.launch {
            // Clears any earlier error and the other two loading flags so exactly one blogger
            // indicator is set.
            _uiState.update { it.copy(loadingBloggers = true, refreshingBloggers = false, loadingMoreBloggers = false, bloggersError = null) }

            // A blank keyword such as "  " is sent as null, which means no filter.
            val actualSearch = if (search.isNullOrBlank()) null else search
            // ensureActive runs once the request returns; if this job was cancelled meanwhile, it
            // throws before any state is written.
            when (val result = repository.queryForumUserFansList(
                pageSize = PAGE_SIZE,
                keyword = actualSearch,
                startRow = 0
            ).also { ensureActive() }) {
                is ApiResult.Success -> {
                    // 过滤掉已取消关注的用户
                    var filteredList = result.data.list.filterNotNull()
                    // Snapshot of the flags when the response arrives. Only users whose entry is
                    // exactly false are dropped. Missing or true entries are kept, and so are
                    // bloggers with a null userId.
                    val followState = followStateManager.flags.value
                    if (followState.isNotEmpty()) {
                        filteredList = filteredList.filter { blogger ->
                            val userId = blogger.userId?.toString() ?: return@filter true
                            // 如果 followState 中有记录且为 false（已取关），则过滤掉
                            followState[userId] != false
                        }
                    }

                    Timber.d("loadBloggers success: total=${result.data.total}, count=${filteredList.size}")
                    // Set only on success, so load-more keeps paging with the keyword of the list
                    // on screen, even after a failed search or unsent query edits.
                    bloggersKeyword = actualSearch
                    // hasMore compares the filtered count with the server total. For example, 20
                    // rows returned with 2 dropped and a total of 45 gives 18 < 45, so more pages
                    // remain.
                    _uiState.update { state ->
                        state.copy(
                            loadingBloggers = false,
                            bloggers = filteredList,
                            bloggersTotal = result.data.total,
                            hasMoreBloggers = filteredList.size < result.data.total
                        )
                    }
                }
                is ApiResult.Error -> {
                    // The current bloggers list is kept; only the loading flag and the error
                    // message change.
                    Timber.e("loadBloggers error: ${result.message}")
                    _uiState.update { state ->
                        state.copy(
                            loadingBloggers = false,
                            bloggersError = result.message
                        )
                    }
                }
                is ApiResult.Loading -> { }
            }
        }
    }

    /**
     * 刷新关注博主列表
     * 保留当前搜索 query
     */
    fun refreshBloggers() {
        // Read when called, so it is the text last passed to updateSearchQuery, even if
        // searchBloggers was never called with it.
        val currentQuery = _uiState.value.query
        bloggersJob?.cancel()
        loadMoreBloggersJob?.cancel()
        bloggersJob = viewModelScope.launch {
            // Same flow as loadBloggers, but it sets the refreshing flag instead of the loading
            // flag.
            _uiState.update { it.copy(refreshingBloggers = true, loadingBloggers = false, loadingMoreBloggers = false, bloggersError = null) }

            val actualSearch = if (currentQuery.isBlank()) null else currentQuery
            when (val result = repository.queryForumUserFansList(
                pageSize = PAGE_SIZE,
                keyword = actualSearch,
                startRow = 0
            ).also { ensureActive() }) {
                is ApiResult.Success -> {
                    // 过滤掉已取消关注的用户
                    var filteredList = result.data.list.filterNotNull()
                    val followState = followStateManager.flags.value
                    if (followState.isNotEmpty()) {
                        filteredList = filteredList.filter { blogger ->
                            val userId = blogger.userId?.toString() ?: return@filter true
                            followState[userId] != false
                        }
                    }

                    Timber.d("refreshBloggers success: total=${result.data.total}")
                    bloggersKeyword = actualSearch
                    _uiState.update { state ->
                        state.copy(
                            refreshingBloggers = false,
                            bloggers = filteredList,
                            bloggersTotal = result.data.total,
                            hasMoreBloggers = filteredList.size < result.data.total
                        )
                    }
                }
                is ApiResult.Error -> {
                    Timber.e("refreshBloggers error: ${result.message}")
                    _uiState.update { state ->
                        state.copy(
                            refreshingBloggers = false,
                            bloggersError = result.message
                        )
                    }
                }
                is ApiResult.Loading -> { }
            }
        }
    }

    /**
     * 搜索关注博主
     */
    fun searchBloggers() {
        // Sends the query text now in the state; blank text loads the unfiltered list.
        loadBloggers(_uiState.value.query)
    }

    /**
     * 更新搜索关键词（只更新状态，不触发 API）
     */
    fun updateSearchQuery(query: String) {
        // Makes no request, so the list and bloggersKeyword stay on the last search until
        // searchBloggers or clearSearch runs.
        _uiState.update { it.copy(query = query) }
    }

    /**
     * 清除搜索关键词并重新加载
     */
    fun clearSearch() {
        // The query is cleared before loading, so a later refreshBloggers also runs without a
        // keyword.
        _uiState.update { it.copy(query = "") }
        loadBloggers(null)
    }


    /**
     * 加载关注动态列表
     */
    fun loadNotes() {
        // Unlike the blogger loads, no Job is stored, nothing is cancelled and ensureActive is not
        // called. Results are never filtered by follow flags; only null entries are dropped.
        viewModelScope.launch {
            _uiState.update { it.copy(loadingNotes = true, notesError = null) }

            when (val result = repository.queryFollowUserNoteList(
                pageSize = PAGE_SIZE,
                startRow = 0
            )) {
                is ApiResult.Success -> {
                    val filteredList = result.data.list.filterNotNull()
                    Timber.d("loadNotes success: total=${result.data.total}, count=${filteredList.size}")
                    _uiState.update { state ->
                        state.copy(
                            loadingNotes = false,
                            notes = filteredList,
                            notesTotal = result.data.total,
                            hasMoreNotes = filteredList.size < result.data.total
                        )
                    }
                }
                is ApiResult.Error -> {
                    Timber.e("loadNotes error: ${result.message}")
                    _uiState.update { state ->
                        state.copy(
                            loadingNotes = false,
                            notesError = result.message
                        )
                    }
                }
                is ApiResult.Loading -> { }
            }
        }
    }

    /**
     * 刷新关注动态列表
     */
    fun refreshNotes() {
        viewModelScope.launch {
            _uiState.update { it.copy(refreshingNotes = true, notesError = null) }

            when (val result = repository.queryFollowUserNoteList(
                pageSize = PAGE_SIZE,
                startRow = 0
            )) {
                is ApiResult.Success -> {
                    val filteredList = result.data.list.filterNotNull()
                    Timber.d("refreshNotes success: total=${result.data.total}")
                    _uiState.update { state ->
                        state.copy(
                            refreshingNotes = false,
                            notes = filteredList,
                            notesTotal = result.data.total,
                            hasMoreNotes = filteredList.size < result.data.total
                        )
                    }
                }
                is ApiResult.Error -> {
                    Timber.e("refreshNotes error: ${result.message}")
                    _uiState.update { state ->
                        state.copy(
                            refreshingNotes = false,
                            notesError = result.message
                        )
                    }
                }
                is ApiResult.Loading -> { }
            }
        }
    }

    /**
     * 加载更多关注博主
     * 使用当前搜索 query
     */
    fun loadMoreBloggers() {
        val currentState = _uiState.value
        // Returns without a request while a page is in flight or after the total has been reached.
        // This state is read before launching, so two calls in the same frame both see the flag as
        // false.
        if (currentState.loadingMoreBloggers || !currentState.hasMoreBloggers) return

        loadMoreBloggersJob = viewModelScope.launch {
            _uiState.update { it.copy(loadingMoreBloggers = true) }

            // The keyword is the one the shown list was last loaded with.
            val currentQuery = bloggersKeyword ?: ""
            // A null keyword becomes "" and then null again, matching the rule used for first
            // loads.
            val actualSearch = if (currentQuery.isBlank()) null else currentQuery
            // The start row is the number of bloggers shown, not the number of rows the server
            // sent. Rows dropped by the flag filter or removed later lower it. After a first page
            // of 20 with 2 dropped, the next request starts at row 18.
            val skip = currentState.bloggers.size
            when (val result = repository.queryForumUserFansList(
                pageSize = PAGE_SIZE,
                keyword = actualSearch,
                startRow = skip
            ).also { ensureActive() }) {
                is ApiResult.Success -> {
                    // 过滤掉已取消关注的用户
                    var filteredList = result.data.list.filterNotNull()
                    val followState = followStateManager.flags.value
                    if (followState.isNotEmpty()) {
                        filteredList = filteredList.filter { blogger ->
                            val userId = blogger.userId?.toString() ?: return@filter true
                            followState[userId] != false
                        }
                    }

                    Timber.d("loadMoreBloggers success: count=${filteredList.size}")
                    // Counts against the list at update time. Continuing the example, 18 + 20 = 38
                    // < 45 keeps hasMore true.
                    _uiState.update { state ->
                        state.copy(
                            loadingMoreBloggers = false,
                            bloggers = state.bloggers + filteredList,
                            hasMoreBloggers = (state.bloggers.size + filteredList.size) < result.data.total
                        )
                    }
                }
                is ApiResult.Error -> {
                    // Only the flag is cleared; hasMoreBloggers is unchanged, so the next
                    // loadMoreBloggers call requests the same start row again.
                    Timber.e("loadMoreBloggers error: ${result.message}")
                    _uiState.update { state ->
                        state.copy(loadingMoreBloggers = false)
                    }
                }
                is ApiResult.Loading -> { }
            }
        }
    }

    /**
     * 加载更多关注动态
     */
    fun loadMoreNotes() {
        val currentState = _uiState.value
        if (currentState.loadingMoreNotes || !currentState.hasMoreNotes) return

        viewModelScope.launch {
            _uiState.update { it.copy(loadingMoreNotes = true) }

            // Snapshot size at call time; notes are never filtered, so this matches the rows
            // received unless a refresh replaced the list meanwhile.
            val skip = currentState.notes.size
            when (val result = repository.queryFollowUserNoteList(
                pageSize = PAGE_SIZE,
                startRow = skip
            )) {
                is ApiResult.Success -> {
                    val newList = result.data.list.filterNotNull()
                    Timber.d("loadMoreNotes success: count=${newList.size}")
                    // For example, 40 notes held plus 5 new against a total of 45 gives 45 < 45,
                    // which is false, so paging stops.
                    _uiState.update { state ->
                        state.copy(
                            loadingMoreNotes = false,
                            notes = state.notes + newList,
                            hasMoreNotes = (state.notes.size + newList.size) < result.data.total
                        )
                    }
                }
                is ApiResult.Error -> {
                    Timber.e("loadMoreNotes error: ${result.message}")
                    _uiState.update { state ->
                        state.copy(loadingMoreNotes = false)
                    }
                }
                is ApiResult.Loading -> { }
            }
        }
    }

    /**
     * 操作关注/取消关注用户
     */
    fun toggleFollow(userId: String, isCurrentlyFollowed: Boolean) {
        // Each call starts its own coroutine with no Job kept, so repeated taps send repeated
        // requests.
        viewModelScope.launch {
            val newFollowState = !isCurrentlyFollowed
            // Follows when the user is not followed now and unfollows otherwise; the flag is
            // stored only after the server reports success.
            when (val result = if (newFollowState) repository.followUser(userId) else repository.unfollowUser(userId)) {
                is ApiResult.Success -> {
                    Timber.d("toggleFollow success: userId=$userId, wasFollowed=$isCurrentlyFollowed")
                    // 通知关注状态变化
                    followStateManager.setFlag(userId, newFollowState)
                    // 取消关注成功，从列表中移除该用户
                    if (!newFollowState) {
                        // Removes the user directly as well. The event collector decrements only
                        // when the user is still in the list, so an event for this same user
                        // afterwards does not lower the total a second time.
                        _uiState.update { state ->
                            state.copy(
                                bloggers = state.bloggers.filter { it.userId?.toString() != userId },
                                bloggersTotal = maxOf(0, state.bloggersTotal - 1)
                            )
                        }
                    }
                }
                is ApiResult.Error -> {
                    // On failure no state changes and no flag is stored, so the list and the store
                    // keep their earlier values.
                    Timber.e("toggleFollow error: ${result.message}")
                }
                is ApiResult.Loading -> { }
            }
        }
    }
}
