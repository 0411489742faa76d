/*
 * Holds the state behind the user's own pages as StateFlows: sign-in, the stored user and stats,
 * partner role, PLUS and member level, earnings, several paged lists, the star zone profile,
 * houses, residents and the WeChat Pay parameters of a PLUS order. Each public method starts a
 * coroutine in viewModelScope, runs the network call on the IO dispatcher and unwraps it with
 * requireData or requireSuccess. It then writes the result into its private MutableStateFlow;
 * failures are logged and handed to the callback where there is one. The paged lists share
 * loadPage, each list with its own flags and start-row counter, and logout resets the stores and
 * every flow.
 */
package com.renlavo.xer.ui

import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.renlavo.xer.core.network.ApiService
import com.renlavo.xer.core.network.requireData
import com.renlavo.xer.core.network.requireSuccess
import com.renlavo.xer.core.util.PaymentResultManager
import com.renlavo.xer.core.util.WeChatPayHelper
import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.data.model.ForumUserInfoResponse
import com.renlavo.xer.data.model.Interest
import com.renlavo.xer.data.model.NoteHistoryItem
import com.renlavo.xer.data.model.PartnerRole
import com.renlavo.xer.data.model.RecommendedHouse
import com.renlavo.xer.data.model.TopicLikeItem
import com.renlavo.xer.data.model.UpdateForumUserResponse
import com.renlavo.xer.data.model.UserForumNoteLike
import com.renlavo.xer.data.model.UserInfo
import com.renlavo.xer.data.model.UserNoteCommentLike
import com.renlavo.xer.data.model.UserNoteInfoCollectItem
import com.renlavo.xer.data.model.UserResident
import com.renlavo.xer.data.model.WechatPayParams
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.reflect.KMutableProperty0
import unnamed.AttachmentRepository
import unnamed.CollectStateManager
import unnamed.MiniProgramLauncher
import unnamed.TokenStore
import unnamed.UserRepository
import unnamed.UserStats
import unnamed.UserStatsRepository
import unnamed.UserStore

/**
 * The Mine tab's view model (also the mine drawer's, the settings pages', the web pages' payment and
 * the star-zone profile's): login state, the signed-in user and their stats, partner role, PLUS,
 * partner earnings, the user's lists (notes, collections, comments, likes, history), residents,
 * feedback, interests, profile edits and the PLUS purchase. The helper calls in this package
 * (AddUserFeedbackCall, ToggleNoteCollect, GetWechatPayParamsTask, …) are its split-out bodies.
 */
@HiltViewModel
class MineViewModel @Inject constructor(
    private val tokenStore: TokenStore,
    private val userStore: UserStore,
    private val userStatsRepository: UserStatsRepository,
    private val userRepository: UserRepository,
    internal val apiService: ApiService,
    internal val attachmentRepository: AttachmentRepository,
    internal val collectStateManager: CollectStateManager,
    internal val weChatPayHelper: WeChatPayHelper,
    private val miniProgramLauncher: MiniProgramLauncher,
) : ViewModel() {

    /** Data class the PLUS page's payPlus parameters are parsed into. Prices are in cents. */
    data class EquityPayParams(
        val equityId: Int,
        val expectPrice: Int,
        val orderPrice: Int,
        val paidPrice: Int,
        val couponPrice: Int,
        val appType: Int = 2,
    )

    /** The login token for the web pages; empty when logged out. */
    val token: String
        get() = tokenStore.token() ?: ""

    /** The signed-in user as UserStore holds it (saved at login, refreshed by refreshUserInfo). */
    val currentUser: StateFlow<UserInfo?> = userStore.getUserInfo()

    /** Logged in = a stored user and a stored token (login saves both, logout clears both). */
    val isLoggedIn: StateFlow<Boolean> = userStore.userFlow()
        .map { user -> user != null && !tokenStore.getToken().isNullOrBlank() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, !tokenStore.token().isNullOrBlank())

    /**
     * Started eagerly with null, so the value stays null until the repository's flow first emits.
     */
    val userStats: StateFlow<UserStats?> = userStatsRepository.statsFlow
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Unknown until refreshPartnerRole answers. clearPartnerRole sets it back, and a failed
     * refresh leaves it as it was.
     */
    private val _partnerRole = MutableStateFlow(PartnerRole.Unknown)
    val partnerRole: StateFlow<PartnerRole> = _partnerRole.asStateFlow()

    private val _isPlusMember = MutableStateFlow(false)
    val isPlusMember: StateFlow<Boolean> = _isPlusMember.asStateFlow()

    /**
     * Null until getUserMemberLevel answers inside refreshUserInfo; logout sets it back to null.
     */
    private val _memberLevelId = MutableStateFlow<Int?>(null)
    val memberLevelId: StateFlow<Int?> = _memberLevelId.asStateFlow()

    /**
     * Kept as the server's text; it is "0" before any fetch, when the field is missing or JSON
     * null, and after clearPartnerRole.
     */
    private val _partnerEarnAmount = MutableStateFlow("0")
    val partnerEarnAmount: StateFlow<String> = _partnerEarnAmount.asStateFlow()

    // ---------------------------------------------------------------- drawer keep-open

    private val _shouldKeepDrawerOpen = MutableStateFlow(false)
    /**
     * The flag is only stored here; drawerShouldKeepOpen and setDrawerShouldKeepOpen both write
     * the same MutableStateFlow.
     */
    val shouldKeepDrawerOpen: StateFlow<Boolean> = _shouldKeepDrawerOpen.asStateFlow()

    /** The same flag as shouldKeepDrawerOpen, for callers that assign it. */
    var drawerShouldKeepOpen: Boolean
        /**
         * The setter gets its own JVM name because its default name and signature would clash with
         * setDrawerShouldKeepOpen(Boolean) below.
         */
        @JvmName("assignDrawerShouldKeepOpen") set(value) {
            _shouldKeepDrawerOpen.value = value
        }
        get() = _shouldKeepDrawerOpen.value

    fun setDrawerShouldKeepOpen(keepOpen: Boolean) {
        _shouldKeepDrawerOpen.value = keepOpen
    }

    // ---------------------------------------------------------------- my notes

    internal val _myNoteList = MutableStateFlow<List<FollowUserNote>>(emptyList())
    val myNoteList: StateFlow<List<FollowUserNote>> = _myNoteList.asStateFlow()
    private val _isLoadingMyNotes = MutableStateFlow(false)
    val isLoadingMyNotes: StateFlow<Boolean> = _isLoadingMyNotes.asStateFlow()
    private val _isLoadingMoreMyNotes = MutableStateFlow(false)
    val isLoadingMoreMyNotes: StateFlow<Boolean> = _isLoadingMoreMyNotes.asStateFlow()
    private val _hasMoreMyNotes = MutableStateFlow(true)
    val hasMoreMyNotes: StateFlow<Boolean> = _hasMoreMyNotes.asStateFlow()
    /**
     * This is the next page's first row, which equals the number of notes loaded so far; loadPage
     * writes it after each successful page.
     */
    private var myNoteStartRow = 0

    // ---------------------------------------------------------------- collections

    internal val _collectList = MutableStateFlow<List<UserNoteInfoCollectItem>>(emptyList())
    val collectList: StateFlow<List<UserNoteInfoCollectItem>> = _collectList.asStateFlow()
    private val _isLoadingCollect = MutableStateFlow(false)
    val isLoadingCollect: StateFlow<Boolean> = _isLoadingCollect.asStateFlow()
    private val _isLoadingMoreCollect = MutableStateFlow(false)
    val isLoadingMoreCollect: StateFlow<Boolean> = _isLoadingMoreCollect.asStateFlow()
    private val _hasMoreCollect = MutableStateFlow(true)
    val hasMoreCollect: StateFlow<Boolean> = _hasMoreCollect.asStateFlow()

    /** publishType filter of the collection list (null = all). */
    internal var currentCollectPublishType: Int? = null
    /**
     * Internal and mutable because queryCollectNoteListCall reads it; loadCollectList sets it just
     * before that call.
     */
    internal var collectStartRow = 0

    /** Note ids whose collect toggle is still running; a second tap on them is ignored. */
    internal val pendingNoteCollectIds: MutableSet<Int> = mutableSetOf()

    /**
     * Only the first page of collected houses is held; toggleHouseCollect removes a house from it
     * on un-collect.
     */
    private val _collectedHouses = MutableStateFlow<List<RecommendedHouse>>(emptyList())
    val collectedHouses: StateFlow<List<RecommendedHouse>> = _collectedHouses.asStateFlow()

    // ---------------------------------------------------------------- my comments / likes

    private val _myCommentList = MutableStateFlow<List<UserNoteCommentLike>>(emptyList())
    val myCommentList: StateFlow<List<UserNoteCommentLike>> = _myCommentList.asStateFlow()
    private val _isLoadingComment = MutableStateFlow(false)
    val isLoadingComment: StateFlow<Boolean> = _isLoadingComment.asStateFlow()
    private val _isLoadingMoreComment = MutableStateFlow(false)
    val isLoadingMoreComment: StateFlow<Boolean> = _isLoadingMoreComment.asStateFlow()
    private val _hasMoreComment = MutableStateFlow(true)
    val hasMoreComment: StateFlow<Boolean> = _hasMoreComment.asStateFlow()
    /**
     * Start rows of the comment, like and history lists work like myNoteStartRow, each changed
     * only by its own list's loadPage.
     */
    private var commentStartRow = 0

    private val _myLikeList = MutableStateFlow<List<UserForumNoteLike>>(emptyList())
    val myLikeList: StateFlow<List<UserForumNoteLike>> = _myLikeList.asStateFlow()
    private val _isLoadingLike = MutableStateFlow(false)
    val isLoadingLike: StateFlow<Boolean> = _isLoadingLike.asStateFlow()
    private val _isLoadingMoreLike = MutableStateFlow(false)
    val isLoadingMoreLike: StateFlow<Boolean> = _isLoadingMoreLike.asStateFlow()
    private val _hasMoreLike = MutableStateFlow(true)
    val hasMoreLike: StateFlow<Boolean> = _hasMoreLike.asStateFlow()
    private var likeStartRow = 0

    private val _topicLikeList = MutableStateFlow<List<TopicLikeItem>>(emptyList())
    val topicLikeList: StateFlow<List<TopicLikeItem>> = _topicLikeList.asStateFlow()
    private val _isLoadingTopicLike = MutableStateFlow(false)
    /**
     * Topic likes have no paging; only the first PAGE_SIZE topics are ever loaded.
     */
    val isLoadingTopicLike: StateFlow<Boolean> = _isLoadingTopicLike.asStateFlow()

    // ---------------------------------------------------------------- history

    private val _historyList = MutableStateFlow<List<NoteHistoryItem>>(emptyList())
    val historyList: StateFlow<List<NoteHistoryItem>> = _historyList.asStateFlow()
    private val _isLoadingHistory = MutableStateFlow(false)
    val isLoadingHistory: StateFlow<Boolean> = _isLoadingHistory.asStateFlow()
    private val _isFetchingMoreHistory = MutableStateFlow(false)
    val isFetchingMoreHistory: StateFlow<Boolean> = _isFetchingMoreHistory.asStateFlow()
    private val _hasMoreHistory = MutableStateFlow(true)
    val hasMoreHistory: StateFlow<Boolean> = _hasMoreHistory.asStateFlow()
    private var historyStartRow = 0

    // ---------------------------------------------------------------- star zone profile, houses

    private val _forumUserInfo = MutableStateFlow<ForumUserInfoResponse?>(null)
    val forumUserInfo: StateFlow<ForumUserInfoResponse?> = _forumUserInfo.asStateFlow()

    private val _recommendedHouses = MutableStateFlow<List<RecommendedHouse>>(emptyList())
    val recommendedHouses: StateFlow<List<RecommendedHouse>> = _recommendedHouses.asStateFlow()
    private val _isLoadingRecommendedHouses = MutableStateFlow(false)
    val isLoadingRecommendedHouses: StateFlow<Boolean> = _isLoadingRecommendedHouses.asStateFlow()

    // ---------------------------------------------------------------- residents

    private val _residents = MutableStateFlow<List<UserResident>>(emptyList())
    val residents: StateFlow<List<UserResident>> = _residents.asStateFlow()
    private val _isLoadingResidents = MutableStateFlow(false)
    val isLoadingResidents: StateFlow<Boolean> = _isLoadingResidents.asStateFlow()

    // ---------------------------------------------------------------- payment

    private val _wechatPayParams = MutableStateFlow<WechatPayParams?>(null)
    val wechatPayParams: StateFlow<WechatPayParams?> = _wechatPayParams.asStateFlow()

    init {
        // The token is read once so the cached value is there for the web pages and the interceptor.
        viewModelScope.launch { tokenStore.getToken() }
    }

    /**
     * Prefers the flow's value and falls back to the store's current user; a null result makes the
     * list and profile loaders return without a request.
     */
    private fun currentUserId(): Long? = (currentUser.value ?: userStore.currentUser())?.userId

    // ================================================================ user, role, PLUS, earnings

    /**
     * Reloads the signed-in user (getUserInfo): the stored UserInfo, the stats, PLUS and the member
     * level.
     */
    fun refreshUserInfo() {
        viewModelScope.launch {
            try {
                val info = withContext(Dispatchers.IO) { apiService.getUserInfo() }.requireData()
                val old = userStore.currentUser()
                // The id comes from the response or else from the stored user. With neither, the
                // whole coroutine ends here and the equity and member-level calls are skipped too.
                val id = info.id?.toLong() ?: old?.userId ?: return@launch
                // Starts from the stored user, so fields outside this copy are kept. userCode and
                // phone fall back to the old values when null, while the other copied fields take
                // the response's value even when it is null.
                userStore.saveUserInfo(
                    (old ?: UserInfo(userId = id)).copy(
                        userId = id,
                        userCode = info.userCode ?: old?.userCode,
                        name = info.name,
                        phone = info.phone ?: old?.phone,
                        headImgPath = info.headImgPath,
                        points = info.points,
                        status = info.status,
                        origin = info.origin,
                        grade = info.grade,
                        birthday = info.birthday,
                        wxSignal = info.wxSignal,
                        email = info.email,
                        province = info.province,
                        age = info.age,
                        sex = info.sex,
                        bodyHeight = info.bodyHeight?.toString(),
                        education = info.education,
                    )
                )
                userStatsRepository.saveUserStats(info)
            } catch (e: Exception) {
                Log.e("MineViewModel", "refreshUserInfo error", e)
            }
            // Runs whether or not the first block failed, unless the id was missing;
            // queryUserEquityById catches its own errors.
            queryUserEquityById()
            try {
                val vip = withContext(Dispatchers.IO) { apiService.getUserMemberLevel() }.requireData()
                _memberLevelId.value = vip.memberLevelId
            } catch (e: Exception) {
                Log.e("MineViewModel", "getUserMemberLevel error", e)
            }
        }
    }

    /**
     * Reads the user's partner fields (queryUserInfoById): A when aPartner > 0, B when only
     * bPartner > 0, otherwise None. A failed call keeps the role it had and returns it.
     */
    suspend fun refreshPartnerRole(): PartnerRole {
        return try {
            val info = withContext(Dispatchers.IO) { apiService.queryUserInfo() }.requireData()
            // Stats are saved before the role is worked out, so they are stored even if the role
            // cannot be derived.
            userStatsRepository.saveQueriedStats(info)
            // For example, aPartner 2 with bPartner 1 gives A, aPartner null with bPartner 3 gives
            // B, and zero or null in both gives None.
            val role = when {
                (info.aPartner ?: 0) > 0 -> PartnerRole.A
                (info.bPartner ?: 0) > 0 -> PartnerRole.B
                else -> PartnerRole.None
            }
            _partnerRole.value = role
            role
        } catch (e: Exception) {
            Log.e("MineViewModel", "refreshPartnerRole error", e)
            // On failure the last known role is returned, so a caller that never got an answer
            // receives Unknown.
            _partnerRole.value
        }
    }

    fun clearPartnerRole() {
        _partnerRole.value = PartnerRole.Unknown
        _partnerEarnAmount.value = "0"
    }

    /** PLUS membership = at least one active equity of the user (queryUserEquityById). */
    suspend fun queryUserEquityById() {
        try {
            val list = withContext(Dispatchers.IO) { apiService.queryUserEquityById() }.requireData()
            // An empty list sets false; a failed call leaves the earlier value in place.
            _isPlusMember.value = list.isNotEmpty()
        } catch (e: Exception) {
            Log.e("MineViewModel", "queryUserEquityById error", e)
        }
    }

    /** The partner earnings shown in the drawer (queryUserPartnerTotal, field "total"). */
    suspend fun fetchPartnerTotal() {
        try {
            val data: JsonObject = withContext(Dispatchers.IO) { apiService.queryUserPartnerTotal(1) }.requireData()
            val total = data.get("total")
            // A string or numeric total is shown as asString renders it; a missing or JSON null
            // total shows "0".
            _partnerEarnAmount.value = if (total == null || total.isJsonNull) "0" else total.asString
        } catch (e: Exception) {
            Log.e("MineViewModel", "fetchPartnerTotal error", e)
        }
    }

    // ================================================================ lists

    /**
     * One page of a paged list: a refresh loads from row 0 and replaces [items], else the next page from [startRow]
     * is appended; [fetch] answers a page's rows and the total. Nothing starts while either load runs, nor a next
     * page when there is no more.
     */
    private fun <T> loadPage(
        name: String,
        isRefresh: Boolean,
        items: MutableStateFlow<List<T>>,
        loadingFirst: MutableStateFlow<Boolean>,
        loadingMore: MutableStateFlow<Boolean>,
        hasMore: MutableStateFlow<Boolean>,
        startRow: KMutableProperty0<Int>,
        fetch: suspend (start: Int) -> Pair<List<T>, Int>,
    ) {
        // Both flags are checked, so a refresh is ignored while a next page loads and vice versa;
        // an ignored call is dropped, not queued.
        if (loadingFirst.value || loadingMore.value) return
        // A next-page call after the last page does nothing, while a refresh always goes ahead.
        if (!isRefresh && !hasMore.value) return
        viewModelScope.launch {
            // Only the flag for this kind of load is raised, and the finally block below lowers it
            // again on success and on failure.
            val loading = if (isRefresh) loadingFirst else loadingMore
            loading.value = true
            try {
                // A refresh always starts at row 0, whatever startRow holds.
                val start = if (isRefresh) 0 else startRow.get()
                val (page, total) = withContext(Dispatchers.IO) { fetch(start) }
                // A refresh replaces the list, and a next page is appended to what is already
                // shown.
                items.value = if (isRefresh) page else items.value + page
                // After a refresh of 20 rows startRow is 20, and the next page of 20 makes it 40.
                startRow.set(start + page.size)
                // More pages exist while fewer rows than total are loaded and the page was not
                // empty. With total 45, pages of 20, 20 and 5 end at startRow 45 with hasMore
                // false, and an empty page also ends paging.
                hasMore.value = startRow.get() < total && page.isNotEmpty()
            } catch (e: Exception) {
                // On failure the list, startRow and hasMore stay as they were, so the same page
                // can be requested again.
                Log.e("MineViewModel", "$name error", e)
            } finally {
                loading.value = false
            }
        }
    }

    fun loadMyNoteList(isRefresh: Boolean = true) {
        val userId = currentUserId() ?: return
        // ::myNoteStartRow is a reference to this view model's field, so loadPage reads and writes
        // the counter of this list only.
        loadPage("loadMyNoteList", isRefresh, _myNoteList, _isLoadingMyNotes, _isLoadingMoreMyNotes, _hasMoreMyNotes, ::myNoteStartRow) { start ->
            apiService.queryUserNoteInfoList(PAGE_SIZE.toString(), start.toString(), userId.toString()).requireData().let { it.list to it.total }
        }
    }

    /** Changes the collection filter (null = all, else a publishType) and reloads. */
    fun setCollectPublishType(publishType: Int?) {
        currentCollectPublishType = publishType
        // The old filter's items are cleared and hasMore is set at once, so nothing stale is shown
        // while the new load waits.
        _collectList.value = emptyList()
        _hasMoreCollect.value = true
        viewModelScope.launch {
            // Waits for any running load to finish, because loadPage ignores calls while one runs
            // and the refresh with the new filter would otherwise be dropped.
            _isLoadingCollect.first { !it }
            _isLoadingMoreCollect.first { !it }
            loadCollectList(true)
        }
    }

    fun loadCollectList(isRefresh: Boolean = true) {
        loadPage("loadCollectList", isRefresh, _collectList, _isLoadingCollect, _isLoadingMoreCollect, _hasMoreCollect, ::collectStartRow) { start ->
            // queryCollectNoteListCall reads the start row from collectStartRow.
            collectStartRow = start
            @Suppress("UNCHECKED_CAST")
            val response = queryCollectNoteListCall(this, PAGE_SIZE) as com.renlavo.xer.core.network.BaseResponse<com.renlavo.xer.data.model.UserNoteInfoCollectListResponse>
            response.requireData().let { it.list to it.total }
        }
    }

    /** The houses the user collected (houseListUser). */
    fun loadCollectedHouses() {
        val userId = currentUserId() ?: return
        viewModelScope.launch {
            try {
                val data = withContext(Dispatchers.IO) {
                    // Loads only the first PAGE_SIZE houses, from row 0, with no further paging.
                    apiService.houseListUser(pageSize = PAGE_SIZE, startRow = 0, viewUserId = userId.toString())
                }.requireData()
                _collectedHouses.value = data.list
            } catch (e: Exception) {
                Log.e("MineViewModel", "loadCollectedHouses error", e)
            }
        }
    }

    /** Notes the user commented on (queryUserNoteCommentLikesList). */
    fun loadMyCommentList(isRefresh: Boolean = true) {
        loadPage("loadMyCommentList", isRefresh, _myCommentList, _isLoadingComment, _isLoadingMoreComment, _hasMoreComment, ::commentStartRow) { start ->
            apiService.queryUserNoteCommentLikesList(pageSize = PAGE_SIZE, startRow = start).requireData().let { it.list to it.total }
        }
    }

    /** Notes the user liked (queryUserForumNoteLikesList). */
    fun loadMyLikeList(isRefresh: Boolean = true) {
        loadPage("loadMyLikeList", isRefresh, _myLikeList, _isLoadingLike, _isLoadingMoreLike, _hasMoreLike, ::likeStartRow) { start ->
            apiService.queryUserForumNoteLikesList(pageSize = PAGE_SIZE, startRow = start).requireData().let { it.list to it.total }
        }
    }

    /** The topics the user follows (queryForumUserTopicLikesList), first page. */
    fun loadTopicLikeList() {
        if (_isLoadingTopicLike.value) return
        viewModelScope.launch {
            _isLoadingTopicLike.value = true
            try {
                _topicLikeList.value = withContext(Dispatchers.IO) {
                    apiService.queryForumUserTopicLikesList(pageSize = PAGE_SIZE, startRow = 0)
                }.requireData().list
            } catch (e: Exception) {
                Log.e("MineViewModel", "loadTopicLikeList error", e)
            } finally {
                _isLoadingTopicLike.value = false
            }
        }
    }

    /** Watch history (queryNoteHistoryLoginList), refreshed or the next page. */
    fun queryNoteHistoryLoginList(isRefresh: Boolean) {
        loadPage("queryNoteHistoryLoginList", isRefresh, _historyList, _isLoadingHistory, _isFetchingMoreHistory, _hasMoreHistory, ::historyStartRow) { start ->
            apiService.queryNoteHistoryLoginList(pageSize = PAGE_SIZE, startRow = start).requireData().let { it.list to it.total }
        }
    }

    /** Collect / un-collect a note of the lists; see toggleNoteCollect. */
    fun changeNoteCollect(noteId: Int, isCurrentlyCollected: Boolean, onResult: (Boolean, String?) -> Unit) {
        // add returns false for an id already in the set, so a repeated tap on a note whose toggle
        // is running is ignored.
        if (!pendingNoteCollectIds.add(noteId)) return
        viewModelScope.launch { toggleNoteCollect(noteId, isCurrentlyCollected, onResult) }
    }

    // ================================================================ star zone profile

    fun fetchForumUserInfo() {
        val userId = currentUserId() ?: return
        viewModelScope.launch {
            try {
                _forumUserInfo.value = withContext(Dispatchers.IO) {
                    apiService.queryForumUserInfoByUserId(userId.toString())
                }.requireData()
            } catch (e: Exception) {
                Log.e("MineViewModel", "fetchForumUserInfo error", e)
            }
        }
    }

    /** The houses the user recommends (houseListUserRecommend). */
    fun loadRecommendedHouses() {
        val userId = currentUserId() ?: return
        // A second call while the houses load is ignored rather than queued.
        if (_isLoadingRecommendedHouses.value) return
        viewModelScope.launch {
            _isLoadingRecommendedHouses.value = true
            try {
                _recommendedHouses.value = withContext(Dispatchers.IO) {
                    apiService.houseListUserRecommend(viewUserId = userId.toString(), startRow = "0")
                }.requireData().list
            } catch (e: Exception) {
                Log.e("MineViewModel", "loadRecommendedHouses error", e)
            } finally {
                _isLoadingRecommendedHouses.value = false
            }
        }
    }

    /** isCollect is the state before the tap: true removes the house from the collection. */
    fun toggleHouseCollect(houseId: Int, isCollect: Boolean, onResult: (Boolean, String?) -> Unit = { _, _ -> }) {
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) { ToggleHouseCollectCall(isCollect, this@MineViewModel, houseId).execute() }
                response.requireSuccess()
                // After collecting, collectId becomes the houseId; after un-collecting it becomes
                // null. Tapping house 7 that was not collected sets collectId 7 in the recommended
                // list.
                val newCollectId = if (isCollect) null else houseId
                _recommendedHouses.value = _recommendedHouses.value.map {
                    if (it.houseId == houseId) it.copy(collectId = newCollectId) else it
                }
                // Un-collecting removes the house from collectedHouses, but collecting leaves that
                // list as it is, so the house only appears there after loadCollectedHouses.
                _collectedHouses.value = if (isCollect) _collectedHouses.value.filter { it.houseId != houseId } else _collectedHouses.value
                onResult(true, if (isCollect) "已取消收藏" else "收藏成功")
            } catch (e: Exception) {
                Log.e("MineViewModel", "toggleHouseCollect error", e)
                onResult(false, e.message)
            }
        }
    }

    fun deleteForumNote(noteId: Int, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) { DeleteForumNoteCall(this@MineViewModel, noteId).execute() }.requireSuccess()
                // The note is removed locally after the server confirms, without reloading the
                // list or changing myNoteStartRow.
                _myNoteList.value = _myNoteList.value.filter { it.noteId != noteId }
                onResult(true, "删除成功")
            } catch (e: Exception) {
                Log.e("MineViewModel", "deleteForumNote error", e)
                onResult(false, e.message ?: "删除失败")
            }
        }
    }

    /** Saves the star zone profile (updateForumUser) and reloads it. */
    fun saveForumUser(
        city: String,
        headImgPath: String,
        name: String,
        province: String,
        sex: String,
        userMessage: String,
        onResult: (Boolean, String?) -> Unit,
    ) {
        // Without a signed-in user the callback gets a failure message and no request is made.
        val userId = currentUserId() ?: return onResult(false, "请先登录")
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    // The currently loaded profile is passed together with the edited fields.
                    updateForumUser(city, headImgPath, userId.toInt(), name, province, sex, _forumUserInfo.value, userMessage)
                }
                response.requireSuccess()
                // Data of any other type gives null, and the default success message is used.
                val data = response.data as? UpdateForumUserResponse
                // fetchForumUserInfo launches its own coroutine, so onResult runs before the
                // reloaded profile arrives.
                fetchForumUserInfo()
                onResult(true, data?.message ?: "保存成功")
            } catch (e: Exception) {
                Log.e("MineViewModel", "saveForumUser error", e)
                onResult(false, e.message ?: "保存失败")
            }
        }
    }

    // ================================================================ profile

    /** Saves the user's profile (updateUserInfo) and reloads the user. */
    fun updateUserInfo(userInfo: UserInfo, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) { updateUserInfoCall(this@MineViewModel, userInfo) }
                (response as com.renlavo.xer.core.network.BaseResponse<*>).requireSuccess()
                // The edited user is stored first, so the UI shows the change before
                // refreshUserInfo's answer replaces it.
                userStore.saveUserInfo(userInfo)
                refreshUserInfo()
                onResult(true, "保存成功")
            } catch (e: Exception) {
                Log.e("MineViewModel", "updateUserInfo error", e)
                onResult(false, e.message ?: "保存失败")
            }
        }
    }

    /** Uploads a new head image, then saves it as the user's headImgPath. */
    fun updateHeadImage(uri: Uri, onResult: (Boolean, String?) -> Unit) {
        // Falls back to the store when the flow has no user yet, and fails at once when neither
        // has one.
        val user = currentUser.value ?: userStore.currentUser() ?: return onResult(false, "请先登录")
        viewModelScope.launch {
            try {
                @Suppress("UNCHECKED_CAST")
                val urls = withContext(Dispatchers.IO) {
                    uploadAttachmentImageCall(this@MineViewModel, user.userId.toString(), uri)
                } as List<String>
                // An empty URL list ends with a failure callback and no profile update.
                val url = urls.firstOrNull() ?: return@launch onResult(false, "上传失败")
                val response = withContext(Dispatchers.IO) {
                    updateUserInfoWithHeadImageCall(this@MineViewModel, user, url, user.userId)
                }
                (response as com.renlavo.xer.core.network.BaseResponse<*>).requireSuccess()
                // Only headImgPath changes in the stored user; refreshUserInfo then reloads the
                // rest from the server.
                userStore.saveUserInfo(user.copy(headImgPath = url))
                refreshUserInfo()
                onResult(true, "头像已更新")
            } catch (e: Exception) {
                Log.e("MineViewModel", "updateHeadImage error", e)
                onResult(false, e.message ?: "上传失败")
            }
        }
    }

    /** Uploads an image and gives its URL (the star zone profile's head image). */
    fun uploadImage(uri: Uri, onResult: (String?) -> Unit) {
        // Without a signed-in user the callback gets null and nothing is uploaded.
        val userId = currentUserId() ?: return onResult(null)
        viewModelScope.launch {
            try {
                @Suppress("UNCHECKED_CAST")
                val urls = withContext(Dispatchers.IO) {
                    uploadAttachmentImageCall(this@MineViewModel, userId.toString(), uri)
                } as List<String>
                onResult(urls.firstOrNull())
            } catch (e: Exception) {
                Log.e("MineViewModel", "uploadImage error", e)
                onResult(null)
            }
        }
    }

    // ================================================================ feedback, interests, residents

    fun submitFeedback(content: String, feedbackType: Int, onResult: (Boolean, String?) -> Unit) {
        // Success, failure and the callback are all handled inside SubmitFeedbackTask.
        viewModelScope.launch { SubmitFeedbackTask(onResult, this@MineViewModel, content, feedbackType).execute() }
    }

    fun loadAllInterests(onResult: (List<Interest>) -> Unit) {
        viewModelScope.launch { fetchAllInterests(onResult) }
    }

    /** Saves the chosen interests (ids joined by commas). */
    fun saveInterests(interestIds: List<Int>, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // Ids 3, 5 and 9 are sent as "3,5,9".
                    InterestRelationUserCall(this@MineViewModel, interestIds.joinToString(",")).execute()
                }.requireSuccess()
                onResult(true, null)
            } catch (e: Exception) {
                Log.e("MineViewModel", "saveInterests error", e)
                onResult(false, e.message)
            }
        }
    }

    /**
     * There is no running-load check, so each call starts a request, and the list ends with
     * whichever request sets it last.
     */
    fun loadResidents() {
        viewModelScope.launch {
            _isLoadingResidents.value = true
            try {
                _residents.value = withContext(Dispatchers.IO) { apiService.queryUserResident() }.requireData()
            } catch (e: Exception) {
                Log.e("MineViewModel", "loadResidents error", e)
            } finally {
                _isLoadingResidents.value = false
            }
        }
    }

    /** Adds (id null) or edits a resident (editUserResident). */
    fun saveResident(id: Int?, name: String, idCard: String, phone: String, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) { EditUserResidentCall(this@MineViewModel, id, name, idCard, phone).execute() }.requireSuccess()
                // The list is reloaded from the server instead of patched, so an added resident
                // shows up with the server's id.
                loadResidents()
                onResult(true, "保存成功")
            } catch (e: Exception) {
                Log.e("MineViewModel", "saveResident error", e)
                onResult(false, e.message ?: "保存失败")
            }
        }
    }

    fun deleteResident(id: Int, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) { DeleteUserResidentCall(this@MineViewModel, id).execute() }.requireSuccess()
                // Removed locally after the server confirms, without a reload.
                _residents.value = _residents.value.filter { it.id != id }
                onResult(true, "删除成功")
            } catch (e: Exception) {
                Log.e("MineViewModel", "deleteResident error", e)
                onResult(false, e.message ?: "删除失败")
            }
        }
    }

    // ================================================================ PLUS purchase

    /**
     * Creates the PLUS order (openEquity) and fetches its WeChat Pay parameters (appEquitOrder) into
     * wechatPayParams; onResult(true, …) means the caller can hand them to WeChatPayHelper.pay.
     * The order stays unpaid until WeChat's result arrives (onPaymentSuccess).
     */
    fun openEquityAndPay(params: EquityPayParams, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            try {
                val order = withContext(Dispatchers.IO) {
                    apiService.openEquity(
                        appType = params.appType,
                        equityId = params.equityId,
                        expectPrice = params.expectPrice,
                        orderPrice = params.orderPrice,
                        couponPrice = params.couponPrice,
                        paidPrice = params.paidPrice,
                    )
                }.requireData()
                val orderId = order.orderId
                // Only flag 1 with a non-blank order id counts as a placed order; any other answer
                // reports the server's message or a default.
                if (order.flag != 1 || orderId.isNullOrBlank()) {
                    onResult(false, order.message ?: "下单失败")
                    return@launch
                }
                // The pending order id is stored only once pay parameters exist, and the
                // wechatPayParams flow is set in the same step.
                getWechatPayParamsTask(this@MineViewModel, orderId) { success, payParams, message ->
                    if (success && payParams != null) {
                        _wechatPayParams.value = payParams
                        PaymentResultManager.setPendingOrderId(orderId)
                        onResult(true, null)
                    } else {
                        onResult(false, message)
                    }
                }
            } catch (e: Exception) {
                Log.e("MineViewModel", "openEquityAndPay error", e)
                onResult(false, e.message ?: "下单失败")
            }
        }
    }

    /**
     * Clears the parameters so that a collector of wechatPayParams does not act on the same order
     * again.
     */
    fun clearPayParams() {
        _wechatPayParams.value = null
    }

    /**
     * WeChat reported success for the pending order: the order is marked paid (updatePayStatus 1)
     * and the PLUS state and the user are reloaded.
     */
    fun onPaymentSuccess(orderId: String?) {
        // A null or blank id returns without marking anything or reloading.
        if (orderId.isNullOrBlank()) return
        viewModelScope.launch {
            // The status update's result is only logged; in either case the PLUS state and the
            // user are reloaded.
            updatePayStatusTask(this@MineViewModel, orderId, 1) { success, message ->
                Log.d("MineViewModel", "onPaymentSuccess: $success $message")
            }
            queryUserEquityById()
            refreshUserInfo()
        }
    }

    // ================================================================ logout

    /** Clears the token and every stored user value, then calls onComplete. */
    fun logout(onComplete: () -> Unit) {
        // The stores are cleared first, then every in-memory flow, and onComplete runs last, once
        // all of it is done.
        viewModelScope.launch {
            tokenStore.clearToken()
            userStore.clear()
            userStatsRepository.clearStats()
            userRepository.clearUser()
            // clearPartnerRole also resets the earnings to "0".
            clearPartnerRole()
            _isPlusMember.value = false
            _memberLevelId.value = null
            _myNoteList.value = emptyList()
            _collectList.value = emptyList()
            _collectedHouses.value = emptyList()
            _myCommentList.value = emptyList()
            _myLikeList.value = emptyList()
            _historyList.value = emptyList()
            _topicLikeList.value = emptyList()
            _forumUserInfo.value = null
            _recommendedHouses.value = emptyList()
            _residents.value = emptyList()
            // Drops any pending payment order so that it does not carry over to the next login.
            PaymentResultManager.clear()
            onComplete()
        }
    }

    companion object {
        /**
         * Page size for every paged list and first-page loader here; paging ends when a page comes
         * back empty or startRow reaches the total.
         */
        const val PAGE_SIZE = 20
    }
}
