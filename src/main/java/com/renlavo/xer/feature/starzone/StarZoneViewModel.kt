/*
 * Runs a three-tab note and forum screen: plaza at tab 0, topics at tab 1 and followed users at
 * tab 2, all held in one StarZoneUiState. UiActions arrive through onEvent and start coroutines in
 * viewModelScope. Those coroutines call the repository through the suspend load helpers, which
 * turn each ApiResult into a small result object that is then copied into the state. Paging keeps
 * a startRow per tab that moves forward by PAGE_SIZE after each page. Collect and like toggles
 * update the lists at once and put the old lists back if the request fails or times out. The
 * pending-id sets make sure only one request per note is in flight at a time.
 */
package com.renlavo.xer.feature.starzone

import unnamed.runWithTimeout
import androidx.lifecycle.viewModelScope
import com.renlavo.xer.core.base.BaseViewModel
import com.renlavo.xer.core.network.ApiResult
import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.data.model.FollowedBlogger
import com.renlavo.xer.data.model.ForumPost
import com.renlavo.xer.data.model.ForumTopic
import com.renlavo.xer.data.model.NoteTopicUser
import com.renlavo.xer.data.model.SearchNote
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import timber.log.Timber
import unnamed.ApiOutcome
import unnamed.CollectStateManager
import unnamed.FlagStateStore
import unnamed.FollowState
import unnamed.ForumRepository
import unnamed.InterestPreferences
import unnamed.PlayerPool
import unnamed.StarZoneUiState

/**
 * setState is called with a function from the current state to the next one, and setEffect carries
 * one-off UiEvent values such as ShowToast.
 */
@HiltViewModel
class StarZoneViewModel @Inject constructor(
    internal val repository: ForumRepository,
    private val starZoneStore: InterestPreferences,
    private val collectStateManager: CollectStateManager,
    private val followStateManager: FlagStateStore,
    val playerPool: PlayerPool
) : BaseViewModel<StarZoneUiState, UiAction, UiEvent>(StarZoneUiState()) {

    /**
     * Holds the note ids whose collect request is still in flight. add returns false for an id
     * that is already present, so a second tap on the same note is ignored until the finally block
     * removes the id.
     */
    private val pendingCollectNoteIds = mutableSetOf<Int>()

    private companion object {
        const val TAG = "StarZoneViewModel"
        // Page size for every paged query and the step by which each startRow moves forward. A
        // page with fewer rows than this marks the end of the list. For example, 13 rows sets
        // endReached.
        const val PAGE_SIZE = 20
        // The first four topics become banners and the rest become scroll topics. For example, 20
        // topics give 4 banners and 16 scroll topics.
        const val BANNER_COUNT = 4
        // Time limit for each collect and like request before the optimistic change is rolled
        // back.
        const val ACTION_TIMEOUT_MS = 5000L
    }

    /**
     * Each call here only starts work, and every call except onEvent launches its own coroutine.
     * Property initializers and init blocks run in declaration order, so pendingLikeNoteIds below
     * is not yet set while this block runs and must not be used from it.
     */
    init {
        onEvent(UiAction.Init)
        checkAndShowInterestSelection()
        observeCollectStateChanges()
        observeFollowStateChanges()
    }

    /**
     * Same duplicate guard as pendingCollectNoteIds, used for likes.
     */
    private val pendingLikeNoteIds = mutableSetOf<Int>()

    /**
     * For each collect event, sets the collect flag on the matching note in both the plaza and the
     * follow lists. It does not change numberOfcollect. toggleNoteCollect reports its own
     * successes to collectStateManager, so those changes come back here too, and mapping them
     * again leaves the same value.
     */
    private fun observeCollectStateChanges() {
        viewModelScope.launch {
            collectStateManager.observeStates().collect { event ->
                setState { state ->
                    val updatedPlazaNotes = state.plaza.notes.map { note ->
                        if (note.noteId == event.noteId) {
                            note.copy(collect = if (event.isCollected) 1 else 0)
                        } else {
                            note
                        }
                    }
                    val updatedFollowNotes = state.follow.notes.map { note ->
                        if (note.noteId == event.noteId) {
                            note.copy(collect = if (event.isCollected) 1 else 0)
                        } else {
                            note
                        }
                    }
                    // Both lists are replaced in one setState, so observers never see them out of
                    // step.
                    state.copy(
                        plaza = state.plaza.copy(notes = updatedPlazaNotes),
                        follow = state.follow.copy(notes = updatedFollowNotes)
                    )
                }
            }
        }
    }

    private fun observeFollowStateChanges() {
        // The collection runs in viewModelScope, so it ends when the view model is cleared.
        viewModelScope.launch {
            // Users unfollowed anywhere in the app drop out of the follow tab with their notes.
            followStateManager.flags.collect(BlockedBloggerCollector(this@StarZoneViewModel))
        }
    }

    override fun onEvent(event: UiAction) {
        when (event) {
            is UiAction.Init -> loadInitialData(false)
            is UiAction.Refresh -> refreshCurrentTab()
            is UiAction.LoadMore -> loadMorePosts()
            is UiAction.TabSelected -> changeTab(event.index)
            is UiAction.FilterSelected -> changeFilter(event.type)
            is UiAction.DismissInterest -> closeInterestSelection()
        }
    }

    /**
     * Returns while a refresh is running, so repeated pulls do not stack requests. isRefreshing is
     * set before the dispatch below.
     */
    private fun refreshCurrentTab() {
        if (uiState.value.isRefreshing) return
        setState { it.copy(isRefreshing = true) }
        when (uiState.value.selectedTab) {
            // isRefresh is true here because loadInitialData would otherwise reject the call,
            // since isRefreshing was just set.
            0 -> loadInitialData(true)
            // The topic and follow refreshes run their split-out loaders, which replace the list
            // (loadTopicData appends) and clear isRefreshing (loadTopicData / loadFollowData never
            // did, so the pull-to-refresh spinner stayed up).
            1 -> viewModelScope.launch { LoadPostsAction(true, this@StarZoneViewModel)() }
            2 -> viewModelScope.launch { loadFeed(true) }
        }
    }

    /**
     * Reselecting the current tab does nothing. Tab 1 loads only the first time it is opened and
     * not while a load is running. Tab 2 reloads its first page every time it is selected.
     */
    private fun changeTab(index: Int) {
        if (uiState.value.selectedTab == index) return
        setState { it.copy(selectedTab = index) }
        if (index == 1 && !uiState.value.topic.loaded && !uiState.value.topic.loading) {
            loadTopicData(false)
        }
        if (index == 2) {
            loadFollowData(uiState.value.follow.loaded)
        }
    }

    /**
     * Choosing the filter that is already active does nothing. Otherwise the old tags are cleared
     * and loading is set before the request, so the list empties at once. The first page of the
     * new type then replaces the list. If that request fails, postsData has no posts and tags
     * stays empty. startRow is set to PAGE_SIZE, so the next load-more asks for row 20.
     */
    private fun changeFilter(type: Int) {
        if (uiState.value.topic.type == type) return
        setState { it.copy(topic = it.topic.copy(type = type, tags = emptyList(), loading = true, endReached = false)) }
        viewModelScope.launch {
            val postsData = loadPostsAsync(startRow = 0, type = type)
            setState {
                it.copy(
                    topic = it.topic.copy(
                        tags = postsData.posts,
                        startRow = PAGE_SIZE,
                        loading = false,
                        endReached = postsData.endReached
                    )
                )
            }
        }
    }
    
    /**
     * Shows the interest dialog only while starZoneStore reports it has not been shown.
     * loadInterestTags starts its own coroutine, so the dialog can open before its tags arrive.
     * The flag is saved as soon as the dialog is displayed, not when it is dismissed.
     */
    private fun checkAndShowInterestSelection() {
        viewModelScope.launch {
            // Check preference first
            val hasShownInInterest = starZoneStore.hasShownInterest()
            if (!hasShownInInterest) {
                // Load tags when showing dialog
                loadInterestTags()
                setState { it.copy(showInterestSelection = true) }
                starZoneStore.markInterestShown()
            }
        }
    }

    private fun closeInterestSelection() {
        viewModelScope.launch {
            setState { it.copy(showInterestSelection = false) }
        }
    }

    /**
     * queryAllInterest returns an ApiResult directly rather than a flow. mapNotNull drops tags
     * whose interestName is null. On an error the failure is only logged and interestTags keeps
     * its previous value.
     */
    private fun loadInterestTags() {
        viewModelScope.launch {
            when (val result = repository.queryAllInterest()) {
                is ApiResult.Success -> {
                    Timber.d("InterestTags loaded: ${result.data.size} items")
                    setState { it.copy(interestTags = result.data.mapNotNull { tag -> tag.interestName }) }
                }
                is ApiResult.Error -> {
                    Timber.e("loadInterestTags failed: ${result.message}")
                }
                else -> {}
            }
        }
    }

    /**
     * Runs when called as a refresh, or when neither a refresh nor a plaza load is running. The
     * five loads below are awaited one after another in the same coroutine, so the state changes
     * once, after the last of them finishes.
     */
    private fun loadInitialData(isRefresh: Boolean) {
        if (isRefresh || (!uiState.value.isRefreshing && !uiState.value.plaza.loading)) {
            viewModelScope.launch {
                val topicsData = loadTopicsAsync()
                val postsData = loadPostsAsync(startRow = 0)
                val latelyData = loadLatelyNoteUsersAsync()
                val bloggersData = loadFollowedBloggersAsync()
                val notesData = loadNoteInfoListAsync(startRow = 0)
                // When both loads fail, the notes error wins over the topics error. Lately users
                // and followed bloggers report failure only as empty lists. tags is cleared and
                // startRow is set to 20 for the next page.
                setState {
                    it.copy(
                        isRefreshing = false,
                        plaza = it.plaza.copy(
                            banners = topicsData.bannerTopics,
                            scrollTopics = topicsData.scrollTopics,
                            topicsTotal = topicsData.total,
                            tags = emptyList(),
                            error = notesData.error ?: topicsData.error,
                            loading = false,
                            loaded = true,
                            notes = notesData.notes,
                            notesTotal = notesData.total,
                            startRow = PAGE_SIZE,
                            endReached = notesData.endReached,
                            latelyNoteUsers = latelyData,
                            followedBloggers = bloggersData
                        )
                    )
                }
            }
        }
    }

    /**
     * Replaces the follow list with the first page and resets startRow to PAGE_SIZE. On a failed
     * request FollowNotesResult carries its defaults, so the list empties and total becomes 0.
     */
    private fun loadFollowData(isRefresh: Boolean) {
        viewModelScope.launch {
            val result = loadFollowUserNotesAsync(startRow = 0)
            setState {
                it.copy(
                    follow = it.follow.copy(
                        notes = result.notes,
                        total = result.total,
                        startRow = PAGE_SIZE,
                        endReached = result.endReached,
                        loaded = true,
                        loading = false
                    )
                )
            }
        }
    }

    private fun loadMorePosts() {
        // The guards and request startRow below come from this snapshot. Plaza and follow pages
        // are appended to the state as it is when the page arrives.
        val current = uiState.value
        // No paging happens while a refresh runs, because a refresh resets startRow.
        if (current.isRefreshing) return
        viewModelScope.launch {
            when (current.selectedTab) {
                1 -> {
                    if (current.topic.loading || current.topic.loadingMore || current.topic.endReached) return@launch
                    setState { it.copy(topic = it.topic.copy(loadingMore = true)) }
                    // The topic page is requested with the startRow and filter type from the
                    // snapshot.
                    val result = loadPostsAsync(startRow = current.topic.startRow, type = current.topic.type)
                    setState {
                        it.copy(
                            topic = it.topic.copy(
                                tags = current.topic.tags + result.posts,
                                startRow = if (result.error == null) current.topic.startRow + PAGE_SIZE else current.topic.startRow,
                                endReached = result.endReached,
                                loadingMore = false
                            )
                        )
                    }
                }
                0 -> {
                    if (current.plaza.loading || current.plaza.loadingMore || current.plaza.endReached) return@launch
                    setState { it.copy(plaza = it.plaza.copy(loadingMore = true)) }
                    // Loading emissions are skipped, and first() waits for the first Success or
                    // Error from the flow.
                    when (val result = repository.queryNoteInfoList(pageSize = PAGE_SIZE, startRow = current.plaza.startRow)
                        .filter { it !is ApiResult.Loading }.first()) {
                        is ApiResult.Success -> {
                            setState {
                                it.copy(
                                    plaza = if (it.plaza.startRow != current.plaza.startRow) it.plaza.copy(loadingMore = false) else it.plaza.copy(
                                        notes = it.plaza.notes + result.data.list,
                                        startRow = it.plaza.startRow + PAGE_SIZE,
                                        endReached = result.data.list.isEmpty() || result.data.list.size < PAGE_SIZE,
                                        loadingMore = false
                                    )
                                )
                            }
                        }
                        is ApiResult.Error -> {
                            // startRow is left unchanged on an error, so a later load-more asks
                            // for the same page.
                            setState { it.copy(plaza = it.plaza.copy(error = result.message, loadingMore = false)) }
                        }
                        else -> setState { it.copy(plaza = it.plaza.copy(loadingMore = false)) }
                    }
                }
                2 -> {
                    if (current.follow.loading || current.follow.loadingMore || current.follow.endReached) return@launch
                    setState { it.copy(follow = it.follow.copy(loadingMore = true)) }
                    val result = loadFollowUserNotesAsync(startRow = current.follow.startRow)
                    setState {
                        it.copy(
                            follow = if (it.follow.startRow != current.follow.startRow) it.follow.copy(loadingMore = false) else it.follow.copy(
                                notes = it.follow.notes + result.notes,
                                startRow = if (result.error == null) it.follow.startRow + PAGE_SIZE else it.follow.startRow,
                                endReached = result.endReached,
                                loadingMore = false
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Fetches the first 20 topics and splits them at BANNER_COUNT. An Error returns empty lists
     * with the message, and any other result returns the empty defaults.
     */
    internal suspend fun loadTopicsAsync(): TopicsResult {
        return when (val result = repository.queryTopicsTopList(pageSize = PAGE_SIZE, startRow = 0)
            .filter { it !is ApiResult.Loading }.first()) {
            is ApiResult.Success -> {
                Timber.d("Loaded ${result.data.list.size} topics")
                TopicsResult(
                    bannerTopics = result.data.list.take(BANNER_COUNT),
                    scrollTopics = result.data.list.drop(BANNER_COUNT),
                    total = result.data.total
                )
            }
            is ApiResult.Error -> {
                Timber.e("Topics API Error: ${result.message}")
                TopicsResult(error = result.message)
            }
            else -> TopicsResult()
        }
    }

    /**
     * type defaults to 0. On an error endReached stays false, so a failure does not stop later
     * paging.
     */
    suspend fun loadPostsAsync(startRow: Int, type: Int = 0): PostsResult {
        return when (val result = repository.queryForumPostList(pageSize = PAGE_SIZE, startRow = startRow, type = type)
            .filter { it !is ApiResult.Loading }.first()) {
            is ApiResult.Success -> {
                Timber.d("Loaded ${result.data.list.size} posts, total: ${result.data.total}")
                PostsResult(posts = result.data.list, total = result.data.total, endReached = result.data.list.isEmpty() || result.data.list.size < PAGE_SIZE)
            }
            is ApiResult.Error -> {
                Timber.e("Posts API Error: ${result.message}")
                PostsResult(error = result.message)
            }
            else -> PostsResult()
        }
    }

    /**
     * Fetches up to 10 users in one call with no paging. Null entries are dropped, and any failure
     * gives an empty list.
     */
    internal suspend fun loadLatelyNoteUsersAsync(): List<NoteTopicUser> {
        return when (val result = repository.queryLatelyNoteUserList(pageSize = 10, startRow = 0)) {
            is ApiResult.Success -> {
                val users = result.data.list.filterNotNull()
                Timber.d("Loaded lately note users: ${users.size}")
                users
            }
            is ApiResult.Error -> {
                Timber.e("LatelyNoteUsers API Error: ${result.message}")
                emptyList()
            }
            else -> emptyList()
        }
    }

    /**
     * Same pattern as loadLatelyNoteUsersAsync, with up to 10 bloggers from
     * queryForumUserFansList.
     */
    internal suspend fun loadFollowedBloggersAsync(): List<FollowedBlogger> {
        return when (val result = repository.queryForumUserFansList(pageSize = 10, startRow = 0)) {
            is ApiResult.Success -> {
                val bloggers = result.data.list.filterNotNull()
                Timber.d("Loaded ${bloggers.size} followed bloggers")
                bloggers
            }
            is ApiResult.Error -> {
                Timber.e("FollowedBloggers API Error: ${result.message}")
                emptyList()
            }
            else -> emptyList()
        }
    }

    /**
     * Loading emissions are skipped as in loadTopicsAsync, and endReached follows the short-page
     * rule.
     */
    internal suspend fun loadNoteInfoListAsync(startRow: Int): NoteListResult {
        return when (val result = repository.queryNoteInfoList(pageSize = PAGE_SIZE, startRow = startRow)
            .filter { it !is ApiResult.Loading }.first()) {
            is ApiResult.Success -> {
                Timber.d("Loaded ${result.data.list.size} notes, total: ${result.data.total}")
                NoteListResult(notes = result.data.list, total = result.data.total, endReached = result.data.list.isEmpty() || result.data.list.size < PAGE_SIZE)
            }
            is ApiResult.Error -> {
                Timber.e("NoteInfoList API Error: ${result.message}")
                NoteListResult(error = result.message)
            }
            else -> NoteListResult()
        }
    }

    /**
     * endReached is counted after null entries are dropped. For example, a full page of 20 rows
     * with one null gives 19 notes, which marks the end.
     */
    suspend fun loadFollowUserNotesAsync(startRow: Int): FollowNotesResult {
        return when (val result = repository.queryFollowUserNoteList(pageSize = PAGE_SIZE, startRow = startRow)) {
            is ApiResult.Success -> {
                val notes = result.data.list.filterNotNull()
                Timber.d("Loaded ${notes.size} follow user notes, total: ${result.data.total}")
                FollowNotesResult(notes = notes, total = result.data.total, endReached = notes.isEmpty() || notes.size < PAGE_SIZE)
            }
            is ApiResult.Error -> {
                Timber.e("FollowUserNotes API Error: ${result.message}")
                FollowNotesResult(error = result.message)
            }
            else -> FollowNotesResult()
        }
    }

    /**
     * loading is set before the coroutine starts, so changeTab's check already sees it on the next
     * call. The filter type and the tags being merged are read from the state when the page
     * arrives.
     */
    private fun loadTopicData(isRefresh: Boolean) {
        setState { it.copy(topic = it.topic.copy(loading = true)) }
        viewModelScope.launch {
            val result = loadPostsAsync(startRow = 0, type = uiState.value.topic.type)
            val mergedTags = uiState.value.topic.tags + result.posts
            setState {
                it.copy(
                    topic = it.topic.copy(
                        tags = mergedTags,
                        startRow = PAGE_SIZE,
                        endReached = result.endReached,
                        loaded = true,
                        type = uiState.value.topic.type,
                        loading = false
                    )
                )
            }
        }
    }

    /**
     * Updates the note in both lists right away and then sends the request. The pending check is
     * inside the coroutine, so a repeated tap still launches a coroutine that returns at once.
     */
    fun toggleNoteCollect(noteId: Int, isCurrentlyCollected: Boolean) {
        viewModelScope.launch {
            if (!pendingCollectNoteIds.add(noteId)) return@launch
            val noteIdStr = noteId.toString()
            val willCollect = !isCurrentlyCollected

            // These lists are taken before the optimistic change, and every failure path puts them
            // back. Any other change made to these lists in the meantime is overwritten by that
            // rollback.
            val previousPlazaNotes = uiState.value.plaza.notes
            val previousFollowNotes = uiState.value.follow.notes

            setState {
                it.copy(
                    plaza = it.plaza.copy(
                        notes = it.plaza.notes.map { note ->
                            if (note.noteId == noteId) note.copy(collect = if (willCollect) 1 else 0)
                            else note
                        }
                    ),
                    follow = it.follow.copy(
                        notes = it.follow.notes.map { note ->
                            if (note.noteId == noteId) {
                                // Only follow notes keep a count. A null count counts as 0, and
                                // the result never drops below 0. For example, uncollecting a note
                                // with a count of 0 leaves the count at 0.
                                note.copy(
                                    numberOfcollect = ((note.numberOfcollect ?: 0) + (if (willCollect) 1 else -1)).coerceAtLeast(0),
                                    collect = if (willCollect) 1 else 0
                                )
                            } else note
                        }
                    )
                )
            }

            try {
                // The result is ApiOutcome.Completed, which carries the ApiResult, or
                // ApiOutcome.TimedOut once ACTION_TIMEOUT_MS has passed.
                val result = runWithTimeout(ACTION_TIMEOUT_MS) {
                    CollectNoteRequest(willCollect, this@StarZoneViewModel, noteIdStr)()
                }

                when (result) {
                    is ApiOutcome.Completed -> {
                        when (val apiResult = result.value) {
                            is ApiResult.Success -> {
                                Timber.d("toggleNoteCollect success: noteId=$noteId, willCollect=$willCollect")
                                // Reports the new state so observeCollectStateChanges and other
                                // collectors of collectStateManager pick it up.
                                collectStateManager.updateCollectState(noteId, willCollect)
                                setEffect(UiEvent.ShowToast(if (willCollect) "收藏成功" else "已取消收藏"))
                            }
                            is ApiResult.Error -> {
                                Timber.e("toggleNoteCollect error: ${apiResult.message}")
                                setState {
                                    it.copy(
                                        plaza = it.plaza.copy(notes = previousPlazaNotes),
                                        follow = it.follow.copy(notes = previousFollowNotes)
                                    )
                                }
                                setEffect(UiEvent.ShowToast(apiResult.message))
                            }
                            // A Loading value at this point counts as a failure. The lists are
                            // restored with no toast.
                            ApiResult.Loading -> {
                                setState {
                                    it.copy(
                                        plaza = it.plaza.copy(notes = previousPlazaNotes),
                                        follow = it.follow.copy(notes = previousFollowNotes)
                                    )
                                }
                            }
                        }
                    }
                    is ApiOutcome.TimedOut -> {
                        setState {
                            it.copy(
                                plaza = it.plaza.copy(notes = previousPlazaNotes),
                                follow = it.follow.copy(notes = previousFollowNotes)
                            )
                        }
                        // The toast text depends on whether the request was a collect or an
                        // uncollect.
                        setEffect(UiEvent.ShowToast(if (willCollect) "当前网络环境不佳，收藏失败" else "当前网络环境不佳，取消收藏失败"))
                    }
                }
            } finally {
                // Runs on every path, including cancellation, so the note can be toggled again.
                pendingCollectNoteIds.remove(noteId)
            }
        }
    }

    /**
     * Works like toggleNoteCollect but touches only the plaza list and its likes flag. A success
     * is only logged and is not reported to any shared state manager.
     */
    fun toggleNoteLike(noteId: Int, isCurrentlyLiked: Boolean) {
        viewModelScope.launch {
            if (!pendingLikeNoteIds.add(noteId)) return@launch
            val noteIdStr = noteId.toString()
            val willLike = !isCurrentlyLiked

            // The plaza list is saved before the change, and each failure path below restores it.
            val previousPlazaNotes = uiState.value.plaza.notes

            setState {
                it.copy(
                    plaza = it.plaza.copy(
                        notes = it.plaza.notes.map { note ->
                            if (note.noteId == noteId) note.copy(likes = if (willLike) 1 else 0)
                            else note
                        }
                    )
                )
            }

            try {
                when (val result = runWithTimeout(ACTION_TIMEOUT_MS) {
                    LikeNoteRequest(willLike, this@StarZoneViewModel, noteIdStr)()
                }) {
                    is ApiOutcome.Completed -> {
                        when (val apiResult = result.value) {
                            is ApiResult.Success -> {
                                Timber.d("toggleNoteLike success: noteId=$noteId, willLike=$willLike")
                            }
                            is ApiResult.Error -> {
                                Timber.e("toggleNoteLike error: ${apiResult.message}")
                                setState {
                                    it.copy(
                                        plaza = it.plaza.copy(notes = previousPlazaNotes)
                                    )
                                }
                                setEffect(UiEvent.ShowToast(apiResult.message))
                            }
                            ApiResult.Loading -> {
                                setState {
                                    it.copy(
                                        plaza = it.plaza.copy(notes = previousPlazaNotes)
                                    )
                                }
                            }
                        }
                    }
                    is ApiOutcome.TimedOut -> {
                        setState {
                            it.copy(
                                plaza = it.plaza.copy(notes = previousPlazaNotes)
                            )
                        }
                        // The toast text depends on whether the request was a like or an unlike.
                        setEffect(UiEvent.ShowToast(if (willLike) "当前网络环境不佳，喜欢失败" else "当前网络环境不佳，取消喜欢失败"))
                    }
                }
            } finally {
                // Frees the note id on every path, including cancellation.
                pendingLikeNoteIds.remove(noteId)
            }
        }
    }

    /**
     * The defaults stand for an empty result. A load that fails sets only error.
     */
    internal data class TopicsResult(
        val bannerTopics: List<ForumTopic> = emptyList(),
        val scrollTopics: List<ForumTopic> = emptyList(),
        val total: Int = 0,
        val error: String? = null
    )

    /**
     * error is null on success. endReached is set only from a successful page.
     */
    data class PostsResult(
        val posts: List<ForumPost> = emptyList(),
        val total: Int = 0,
        val endReached: Boolean = false,
        val error: String? = null
    )

    /**
     * Holds one page of plaza notes with the same success and end rules as PostsResult.
     */
    data class NoteListResult(
        val notes: List<SearchNote> = emptyList(),
        val total: Int = 0,
        val endReached: Boolean = false,
        val error: String? = null
    )

    /**
     * notes holds only the non-null entries of the page.
     */
    data class FollowNotesResult(
        val notes: List<FollowUserNote> = emptyList(),
        val total: Int = 0,
        val endReached: Boolean = false,
        val error: String? = null
    )
}
