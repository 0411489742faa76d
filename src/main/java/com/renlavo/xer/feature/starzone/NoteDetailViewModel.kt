/*
 * Backs a note detail screen with one NoteDetailUiState in _uiState; actions copy the current
 * value with a few fields changed, and setNoteId replaces it outright. Construction starts the
 * detail load, the first 20-comment page, and two collectors that mirror collect and follow
 * changes for the shown note and author. publishType 2 loads through queryNoteVideoList and falls
 * back to queryNoteInfo, which other notes use directly. Like and collect update the UI first and
 * restore captured values on error or timeout, with per-action in-flight flags blocking repeat
 * taps. Comment paging advances through commentStartRow, and setNoteId cancels detailJob and
 * commentsJob before reloading.
 */
package com.renlavo.xer.feature.starzone

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlavo.xer.core.network.ApiResult
import com.renlavo.xer.core.network.ApiService
import com.renlavo.xer.core.network.AuthEventBus
import com.renlavo.xer.data.model.AddLevelOneCommentRequest
import com.renlavo.xer.data.model.CcsTotality
import com.renlavo.xer.data.model.LevelOneCommentListRequest
import com.renlavo.xer.data.model.LevelTwoCommentListRequest
import com.renlavo.xer.data.model.NoteDetailResponse
import com.renlavo.xer.data.model.toNoteDetailResponse
import com.renlavo.xer.data.model.toUiComment
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import unnamed.ApiOutcome
import unnamed.CollectStateManager
import unnamed.FlagStateStore
import unnamed.ForumRepository
import unnamed.MainRepository
import unnamed.MiniProgramLauncher
import unnamed.NoteDetailUiState
import unnamed.PlayerPool
import unnamed.ReplyTarget
import unnamed.UserStore
import unnamed.WeChatShareHelper
import unnamed.buildNoteDetail
import unnamed.runWithTimeout

/**
 * 笔记详情 ViewModel
 * 
 * 管理笔记详情页面的状态和业务逻辑：
 * - 加载笔记详情和动态数据（点赞、收藏、评论数）
 * - 点赞/收藏操作
 * - 加载评论列表
 * - 关注作者
 */
@HiltViewModel
class NoteDetailViewModel @Inject constructor(
    private val repository: ForumRepository,
    internal val mainRepository: MainRepository,
    private val apiService: ApiService,
    internal val weChatShareHelper: WeChatShareHelper,
    private val userStore: UserStore,
    private val collectStateManager: CollectStateManager,
    internal val followStateManager: FlagStateStore,
    val playerPool: PlayerPool,
    val weChatMiniProgramHelper: MiniProgramLauncher,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Both values are compile-time constants. ACTION_TIMEOUT_MS is passed to runWithTimeout only
     * by toggleLike and toggleCollect. toggleFollow and the other network actions wait on their
     * calls with no time limit, so only the two optimistic toggles can end in a timeout rollback.
     */
    private companion object {
        /**
         * 单次操作最大等待时间（毫秒）
         */
        const val ACTION_TIMEOUT_MS = 5000L
        // A report goes to the feedback endpoint under the "other" feedback type.
        const val REPORT_FEEDBACK_TYPE = 3
    }

    // 从导航参数获取笔记ID、发布类型（用于区分图片笔记/短视频）
    internal var currentNoteId: Int = checkNotNull(savedStateHandle.get<Int>("noteId"))
    /**
     * The note ID above is mandatory: checkNotNull throws IllegalStateException while the
     * ViewModel is built if the argument is absent. A missing publishType falls back to 0 and
     * selects the image path. Only the value 2 selects the video path, both in loadNoteDetail and
     * in refresh. Because publishType is a val read once, setNoteId changes the note but keeps the
     * first note's type.
     */
    private val publishType: Int = savedStateHandle["publishType"] ?: 0

    // UI 状态
    internal val _uiState = MutableStateFlow(
        NoteDetailUiState(currentUserId = resolveCurrentUserId())
    )
    /**
     * This is the read-only view given to the screen, and every write goes through _uiState.
     * Updates copy the value current at the moment of writing, so fields a copy does not name keep
     * what other coroutines last stored. Writes that copy an older snapshot instead, such as the
     * optimistic toggles, reset every field to that snapshot.
     */
    val uiState: StateFlow<NoteDetailUiState> = _uiState.asStateFlow()

    // 当前笔记的详情与评论加载任务，切换笔记时取消
    private var detailJob: Job? = null
    /**
     * Only the detail load and the first-page comment load are stored here. setNoteId cancels
     * these two. Coroutines started by refresh, loadVideoStats, loadMoreComments, the toggles and
     * the comment actions are not kept and run to completion.
     */
    private var commentsJob: Job? = null

    // 初始化加载
    init {
        // The detail load and the first comment page start as separate coroutines and may finish
        // in either order. The comment-total logic in loadImageNoteDetail and loadComments is
        // written to tolerate that race. The observers subscribe after both loads have been
        // launched.
        loadNoteDetail()
        loadComments()
        observeCollectStateChanges()
        observeFollowStateChanges()
    }

    /**
     * 监听收藏状态变化事件
     * 
     * 当其他页面修改收藏状态时，同步更新当前页面状态
     */
    private fun observeCollectStateChanges() {
        viewModelScope.launch {
            // The collector lives as long as viewModelScope, and setNoteId does not restart it. It
            // reads the note ID from noteDetail on each event, so after a note switch it matches
            // events for the new note once that note's detail has loaded.
            collectStateManager.events
                .collect { event ->
                    // 只处理当前笔记的事件
                    val currentNoteIdStr = _uiState.value.noteDetail?.forumNoteMap?.noteId?.toString()
                    if (event.noteId == currentNoteIdStr) {
                        // collectCount moves only when the incoming flag differs from the one
                        // shown. An event that repeats the current flag, for example after this
                        // screen's optimistic toggleCollect already set it, leaves the count
                        // alone. Example: shown false with count 4, event true gives 5. A repeated
                        // true stays at 5. An event false at count 0 stays 0 because of
                        // coerceAtLeast.
                        _uiState.value = _uiState.value.copy(
                            isCollected = event.isCollected,
                            collectCount = if (_uiState.value.isCollected == event.isCollected) {
                                _uiState.value.collectCount
                            } else {
                                // 根据收藏状态变化调整计数
                                if (event.isCollected) {
                                    _uiState.value.collectCount + 1
                                } else {
                                    (_uiState.value.collectCount - 1).coerceAtLeast(0)
                                }
                            }
                        )
                    }
                }
        }
    }

    /**
     * 监听用户关注状态变化事件
     * 
     * 当其他页面修改关注状态时，同步更新当前页面状态
     */
    private fun observeFollowStateChanges() {
        viewModelScope.launch {
            // Events are keyed by author ID as a string. The shown author is taken from
            // userMap.userId, falling back to forumNoteMap.createBy. toggleFollow uses the same
            // order to choose the key it passes to setFlag, so both sides compare the same value.
            followStateManager.events
                .collect { event ->
                    // 只处理当前作者的关注事件
                    val currentUserId = _uiState.value.noteDetail?.userMap?.userId?.toString()
                        ?: _uiState.value.noteDetail?.forumNoteMap?.createBy?.toString()
                    
                    // Only the isFollowing flag is copied. No follower count is kept in this
                    // state, so nothing else needs adjusting.
                    if (event.userId == currentUserId) {
                        _uiState.value = _uiState.value.copy(
                            isFollowing = event.isFollowed
                        )
                    }
                }
        }
    }

    /**
     * 加载笔记详情及动态数据
     *
     * 根据发布类型选择加载方式：
     * - 短视频（publishType=2）：加载视频笔记详情
     * - 其他：加载图片笔记详情
     */
    private fun loadNoteDetail(noteId: Int = currentNoteId) {
        // publishType never changes, so when the ViewModel is shared across notes through
        // setNoteId, each later note takes the same branch as the first one.
        if (publishType == 2) {
            loadVideoNoteDetail(noteId)
            return
        }

        loadImageNoteDetail(noteId)
    }

    /**
     * 加载视频笔记详情
     *
     * 调用 queryNoteVideoList 获取数据，失败或异常时降级为图片笔记详情接口
     */
    private fun loadVideoNoteDetail(noteId: Int) {
        // Storing the job lets setNoteId cancel this load. A fallback calls loadImageNoteDetail,
        // which reassigns detailJob to its own new coroutine. From then on, cancelling detailJob
        // stops the image load rather than this coroutine.
        detailJob = viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            try {
                // 获取当前用户 ID
                val userId = userStore.userFlow().first()?.userId?.toInt()

                // 优先调用 queryNoteVideoList 接口获取视频详情
                val result = repository.queryNoteVideoList(noteId, userId).also { ensureActive() }

                // A Success carrying null data is treated like an Error, and both fall through to
                // the image endpoint for the same note ID.
                if (result is ApiResult.Success && result.data != null) {
                    val videoDetail = result.data
                    Log.d("NoteDetailVM", "Video detail loaded via queryNoteVideoList: noteId=$noteId")

                    // 转换为 NoteDetailResponse 以兼容现有 UI
                    val noteDetailResponse = videoDetail.toNoteDetailResponse()

                    // 关注状态优先使用本地状态，其次使用接口返回值（2=已关注）
                    val authorId = noteDetailResponse.userMap?.userId
                        ?: noteDetailResponse.forumNoteMap?.createBy
                    // A flag stored locally for this author wins over the server's follow value.
                    // Example: a local false with follow=2 gives isFollowing false. No local entry
                    // with follow=2 gives true. No local entry with follow=1 or null gives false.
                    val localIsFollowing = authorId?.let { followStateManager.flags.value[it.toString()] }
                    val finalIsFollowing = localIsFollowing ?: (videoDetail.follow == 2)

                    // The flags and counts come from the top-level fields of the video response.
                    // collect or likes greater than zero means the current user has collected or
                    // liked the note. A missing total becomes 0. For the like count, likes stands
                    // in when likesTotality is absent, so likesTotality=null with likes=1 gives 1,
                    // and negative values clamp to 0.
                    val finalIsCollected = (videoDetail.collect ?: 0) > 0
                    val finalCollectCount = videoDetail.collectTotality ?: 0

                    val finalIsLiked = (videoDetail.likes ?: 0) > 0
                    val finalLikeCount = (videoDetail.likesTotality ?: videoDetail.likes ?: 0).coerceAtLeast(0)

                    // The comment total prefers the video response, then the converted detail's
                    // ccsTotalityMap, then 0. Example: commentTotality=null with a converted map
                    // holding 6 gives 6.
                    val finalCommentTotal = videoDetail.commentTotality 
                        ?: noteDetailResponse.ccsTotalityMap?.commentTotality
                        ?: 0

                    // A single copy clears isLoading and sets every counter at once. Comments that
                    // loadComments wrote in the meantime survive, because the copy is taken from
                    // the current value at this moment.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        noteDetail = noteDetailResponse,
                        error = null,
                        isCollected = finalIsCollected,
                        collectCount = finalCollectCount,
                        isLiked = finalIsLiked,
                        likeCount = finalLikeCount,
                        isFollowing = finalIsFollowing,
                        commentTotal = finalCommentTotal
                    )
                } else {
                    // queryNoteVideoList 失败，降级调用旧接口
                    val errorMsg = (result as? ApiResult.Error)?.message ?: "视频数据加载失败"
                    Log.e("NoteDetailVM", "loadVideoNoteDetail failed: $errorMsg, falling back to queryForumNoteInfo")
                    // The fallback starts its own coroutine and sets isLoading to true again. The
                    // flag stays set until that image load reports Success or Error.
                    loadImageNoteDetail(noteId)
                }

            } catch (e: Exception) {
                // Cancellation is rethrown so that a job cancelled by setNoteId does not start an
                // image load for the replaced note. Any other exception, including failures
                // reading the user or converting the response, leads to the fallback.
                if (e is CancellationException) throw e
                // 异常时降级调用旧接口
                Log.e("NoteDetailVM", "loadVideoNoteDetail error, falling back", e)
                loadImageNoteDetail(noteId)
            }
        }
    }

    /**
     * 图片笔记数据加载
     */
    private fun loadImageNoteDetail(noteId: Int) {
        detailJob = viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            // queryNoteInfo returns a Flow, so this collector can receive several results, such as
            // Loading followed by Success or Error. Each Success overwrites noteDetail and
            // likeCount again.
            repository.queryNoteInfo(noteId).collect { result ->
                when (result) {
                    is ApiResult.Success -> {
                        val noteData = result.data
                        // likeCount comes from resolveVideoLikeCount. The comment total is taken
                        // from the response only when it is positive, because loadComments may
                        // already have stored the server's total. Example: loadComments stored 12
                        // and the response has 0 or null, so 12 stays. A response of 15 replaces
                        // it with 15.
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            noteDetail = noteData,
                            likeCount = resolveVideoLikeCount(noteData),
                            // 如果 queryNoteInfo 没有返回评论数，保持当前值等待 loadComments() 更新
                            commentTotal = noteData.ccsTotalityMap?.commentTotality?.takeIf { it > 0 }
                                ?: _uiState.value.commentTotal
                        )
                        // The collect, like and follow flags and counts, read by the detail's own collector.
                        DetailResultCollector(this@NoteDetailViewModel, noteId).emit(result)
                    }
                    is ApiResult.Error -> {
                        // An Error changes only isLoading and error. A noteDetail from an earlier
                        // Success in this flow, or from a previous load, stays visible.
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            error = result.message
                        )
                    }
                    // isLoading was already set to true when this coroutine started, so a Loading
                    // emission needs no change.
                    ApiResult.Loading -> {
                        // 保持加载状态
                    }
                }
            }
        }
    }

    /**
     * 短视频笔记：加载视频详情（点赞/收藏/评论数）
     */
    internal fun loadVideoStats(noteId: Int) {
        // This job is not stored, so setNoteId cannot cancel it, and its result is written over
        // whatever state is current when it returns. It refreshes counts and follow status but
        // leaves isLiked and isCollected untouched.
        viewModelScope.launch {
            try {
                // 获取当前用户 ID
                val userId = userStore.userFlow().first()?.userId?.toInt()

                // 调用 queryNoteVideoList 接口获取视频详情和动态数据
                val result = repository.queryNoteVideoList(noteId, userId)

                if (result is ApiResult.Success && result.data != null) {
                    val videoDetail = result.data
                    Log.d("NoteDetailVM", "Video stats: likes=${videoDetail.likesTotality}, collects=${videoDetail.collectTotality}, comments=${videoDetail.commentTotality}, shares=${videoDetail.shareTotality}")
                    
                    // 优先使用接口返回的评论数，其次使用 noteDetail 中的评论数，最后使用当前值
                    val finalCommentTotal = videoDetail.commentTotality
                        ?: _uiState.value.noteDetail?.ccsTotalityMap?.commentTotality
                        ?: _uiState.value.commentTotal
                    
                    // 同步更新 noteDetail 中的 commentTotality
                    val updatedNoteDetail = _uiState.value.noteDetail?.let { detail ->
                        val ccs = detail.ccsTotalityMap
                        // The nested total is rewritten only when a ccsTotalityMap exists and
                        // differs from the chosen value. A detail without one keeps a null map,
                        // while commentTotal is still updated.
                        if (ccs != null && ccs.commentTotality != finalCommentTotal) {
                            detail.copy(ccsTotalityMap = ccs.copy(commentTotality = finalCommentTotal))
                        } else {
                            detail
                        }
                    }
                    
                    // 从顶层字段获取点赞/收藏数
                    val finalLikeCount = (videoDetail.likesTotality ?: videoDetail.likes ?: _uiState.value.likeCount).coerceAtLeast(0)
                    // Missing totals fall back to the values already shown rather than to 0, so a
                    // partial response never zeroes a counter. Example: collectTotality=null with
                    // collectCount 7 keeps 7, whereas loadVideoNoteDetail would write 0.
                    val finalCollectCount = videoDetail.collectTotality ?: _uiState.value.collectCount
                    
                    // 关注状态一致性：优先使用本地状态，然后使用 API 返回值（2=已关注）
                    val localFollowState = followStateManager.flags.value[_uiState.value.noteDetail?.userMap?.userId?.toString()
                        ?: _uiState.value.noteDetail?.forumNoteMap?.createBy?.toString()]
                    // This follows the same rule as loadVideoNoteDetail: a locally stored flag for
                    // the author wins, and otherwise follow == 2 decides.
                    val finalIsFollowing = localFollowState ?: (videoDetail.follow == 2)
                    
                    _uiState.value = _uiState.value.copy(
                        noteDetail = updatedNoteDetail,
                        commentTotal = finalCommentTotal,
                        likeCount = finalLikeCount,
                        collectCount = finalCollectCount,
                        isFollowing = finalIsFollowing
                    )
                } else {
                    // API 调用失败，保持已有数据
                    Log.w("NoteDetailVM", "queryNoteVideoList failed, using fallback data")
                }
            } catch (e: Exception) {
                Log.e("NoteDetailVM", "loadVideoStats error", e)
            }
        }
    }

    /**
     * 刷新笔记数据（不显示加载状态）
     */
    fun refresh() {
        // currentUserId is resolved again before anything loads, so a login or logout since
        // construction takes effect. The silent paths below never set isLoading or error.
        _uiState.value = _uiState.value.copy(currentUserId = resolveCurrentUserId())
        if (publishType == 2) {
            refreshVideoNote()
            return
        }
        refreshImageNote()
    }

    /**
     * 静默刷新图片笔记
     */
    private fun refreshImageNote() {
        viewModelScope.launch {
            // Only noteDetail is replaced, and Error and Loading results are ignored. A failed
            // silent refresh leaves the screen as it was, and likeCount and commentTotal keep
            // their previous values even if the new detail differs.
            repository.queryNoteInfo(currentNoteId).collect { result ->
                if (result is ApiResult.Success) {
                    _uiState.value = _uiState.value.copy(noteDetail = result.data)
                }
            }
        }
    }

    /**
     * 静默刷新视频笔记
     */
    private fun refreshVideoNote() {
        viewModelScope.launch {
            try {
                val userId = userStore.userFlow().first()?.userId?.toInt()
                // currentNoteId is read when the coroutine runs, so the refresh targets whichever
                // note is current at that time, including one set through setNoteId.
                val result = repository.queryNoteVideoList(currentNoteId, userId)

                if (result is ApiResult.Success && result.data != null) {
                    val videoDetail = result.data
                    val noteDetailResponse = videoDetail.toNoteDetailResponse()

                    val authorId = noteDetailResponse.userMap?.userId
                        ?: noteDetailResponse.forumNoteMap?.createBy
                    val localIsFollowing = authorId?.let { followStateManager.flags.value[it.toString()] }
                    val finalIsFollowing = localIsFollowing ?: (videoDetail.follow == 2)

                    // Unlike loadVideoStats, missing totals reset to 0 here. commentTotal is not
                    // touched, so the number from the last loadComments or detail load remains.
                    _uiState.value = _uiState.value.copy(
                        noteDetail = noteDetailResponse,
                        isCollected = (videoDetail.collect ?: 0) > 0,
                        collectCount = videoDetail.collectTotality ?: 0,
                        isLiked = (videoDetail.likes ?: 0) > 0,
                        likeCount = (videoDetail.likesTotality ?: videoDetail.likes ?: 0).coerceAtLeast(0),
                        isFollowing = finalIsFollowing
                    )
                }
            } catch (e: Exception) {
                Log.e("NoteDetailVM", "Silent video refresh failed", e)
            }
        }
    }

    /**
     * 切换点赞状态
     * 调用点赞/取消点赞接口，使用乐观更新
     */
    fun toggleLike() {
        android.util.Log.d("NoteDetailVM", "toggleLike() called")
        // 防抖保护：请求进行中时跳过
        val state = _uiState.value
        // isTogglingLike is set by the first write inside the coroutine below. With viewModelScope
        // on the main dispatcher, that write happens before a second tap can be handled. This
        // check therefore drops taps made while a request is pending.
        if (state.isTogglingLike) {
            android.util.Log.d("NoteDetailVM", "toggleLike: request pending, skip")
            return
        }
        val noteDetail = state.noteDetail
        if (noteDetail == null) {
            android.util.Log.e("NoteDetailVM", "toggleLike: noteDetail is null")
            return
        }

        // Without forumNoteMap there is no note ID to send, so the tap ends here with only a log
        // entry and no toast.
        val forumNoteMap = noteDetail.forumNoteMap ?: run {
            android.util.Log.e("NoteDetailVM", "toggleLike: noteId is null")
            return
        }
        val noteIdStr = forumNoteMap.noteId.toString()
        android.util.Log.d("NoteDetailVM", "toggleLike: noteId=$noteIdStr, isLiked=${state.isLiked}")

        // The original flag and count are captured before launching so that every rollback
        // restores exactly what was shown. Example: isLiked false with likeCount 9 becomes true
        // and 10 at once. On error, on a Loading result or on timeout it returns to false and 9.
        // Unliking at 0 stays at 0.
        val willLike = !state.isLiked
        val originalIsLiked = state.isLiked
        val originalLikeCount = state.likeCount

        viewModelScope.launch {
            // 乐观更新：先更新 UI，并设置进行中状态
            _uiState.value = state.copy(
                isLiked = willLike,
                likeCount = if (willLike) originalLikeCount + 1 else (originalLikeCount - 1).coerceAtLeast(0),
                isTogglingLike = true
            )

            // 带超时调用 API
            val result = runWithTimeout(ACTION_TIMEOUT_MS) {
                // The endpoint is chosen from the original flag, so an originally liked note calls
                // unlikeNote. willLike is its negation, so the call always matches the optimistic
                // update.
                if (originalIsLiked) repository.unlikeNote(noteIdStr) else repository.likeNote(noteIdStr)
            }

            // Success keeps the optimistic values and does not read counts from the response.
            // Error, a Loading value and TimedOut all restore the captured values. Only Error and
            // TimedOut also show a toast.
            when (result) {
                is ApiOutcome.Completed -> {
                    when (val apiResult = result.value) {
                        is ApiResult.Success -> {
                            android.util.Log.d("NoteDetailVM", "toggleLike success: willLike=$willLike")
                            _uiState.value = _uiState.value.copy(isTogglingLike = false)
                        }
                        is ApiResult.Error -> {
                            android.util.Log.e("NoteDetailVM", "toggleLike error: ${apiResult.message}")
                            _uiState.value = _uiState.value.copy(
                                isLiked = originalIsLiked,
                                likeCount = originalLikeCount.coerceAtLeast(0),
                                isTogglingLike = false,
                                toastMessage = apiResult.message
                            )
                        }
                        ApiResult.Loading -> {
                            _uiState.value = _uiState.value.copy(
                                isLiked = originalIsLiked,
                                likeCount = originalLikeCount.coerceAtLeast(0),
                                isTogglingLike = false
                            )
                        }
                    }
                }
                ApiOutcome.TimedOut -> {
                    // 超时：回滚并提示
                    _uiState.value = _uiState.value.copy(
                        isLiked = originalIsLiked,
                        likeCount = originalLikeCount.coerceAtLeast(0),
                        isTogglingLike = false,
                        toastMessage = if (willLike) "当前网络环境不佳，点赞失败" else "当前网络环境不佳，取消点赞失败"
                    )
                }
            }
        }
    }

    /**
     * 切换收藏状态
     * 调用收藏/取消收藏接口，使用乐观更新
     */
    fun toggleCollect() {
        android.util.Log.d("NoteDetailVM", "toggleCollect() called")
        // 防抖保护：请求进行中时跳过
        val state = _uiState.value
        if (state.isTogglingCollect) {
            android.util.Log.d("NoteDetailVM", "toggleCollect: request pending, skip")
            return
        }
        val noteDetail = state.noteDetail
        if (noteDetail == null) {
            android.util.Log.e("NoteDetailVM", "toggleCollect: noteDetail is null")
            return
        }

        val forumNoteMap = noteDetail.forumNoteMap ?: run {
            android.util.Log.e("NoteDetailVM", "toggleCollect: noteId is null")
            return
        }
        val noteIdStr = forumNoteMap.noteId.toString()
        android.util.Log.d("NoteDetailVM", "toggleCollect: noteId=$noteIdStr, isCollected=${state.isCollected}")

        // The same capture-and-rollback scheme as toggleLike applies here. Example: isCollected
        // false with collectCount 3 shows true and 4 until the outcome is known, and reverts to
        // false and 3 on error or timeout.
        val willCollect = !state.isCollected
        val originalIsCollected = state.isCollected
        val originalCollectCount = state.collectCount

        viewModelScope.launch {
            // 乐观更新：先更新 UI，并设置进行中状态
            _uiState.value = state.copy(
                isCollected = willCollect,
                collectCount = if (willCollect) originalCollectCount + 1 else (originalCollectCount - 1).coerceAtLeast(0),
                isTogglingCollect = true
            )

            // 带超时调用 API
            val result = runWithTimeout(ACTION_TIMEOUT_MS) {
                if (originalIsCollected) repository.uncollectNote(noteIdStr) else repository.collectNote(noteIdStr)
            }

            when (result) {
                is ApiOutcome.Completed -> {
                    when (val apiResult = result.value) {
                        is ApiResult.Success -> {
                            android.util.Log.d("NoteDetailVM", "toggleCollect success: willCollect=$willCollect")
                            // Only a successful change is passed to collectStateManager. Rollbacks
                            // are not published because nothing outside this state saw the
                            // optimistic value. The collector in this class then receives a flag
                            // it already shows and leaves the count alone.
                            _uiState.value = _uiState.value.copy(
                                isTogglingCollect = false,
                                toastMessage = if (willCollect) "收藏成功" else "已取消收藏"
                            )
                            // 同步收藏状态到全局管理器
                            noteIdStr.toIntOrNull()?.let { id ->
                                collectStateManager.updateCollectState(id, willCollect)
                            }
                        }
                        is ApiResult.Error -> {
                            android.util.Log.e("NoteDetailVM", "toggleCollect error: ${apiResult.message}")
                            _uiState.value = _uiState.value.copy(
                                isCollected = originalIsCollected,
                                collectCount = originalCollectCount.coerceAtLeast(0),
                                isTogglingCollect = false,
                                toastMessage = apiResult.message
                            )
                        }
                        ApiResult.Loading -> {
                            _uiState.value = _uiState.value.copy(
                                isCollected = originalIsCollected,
                                collectCount = originalCollectCount.coerceAtLeast(0),
                                isTogglingCollect = false
                            )
                        }
                    }
                }
                ApiOutcome.TimedOut -> {
                    // 超时：回滚并提示
                    _uiState.value = _uiState.value.copy(
                        isCollected = originalIsCollected,
                        collectCount = originalCollectCount.coerceAtLeast(0),
                        isTogglingCollect = false,
                        toastMessage = if (willCollect) "当前网络环境不佳，收藏失败" else "当前网络环境不佳，取消收藏失败"
                    )
                }
            }
        }
    }

    /**
     * 加载二级评论列表
     */
    fun loadSecondLevelComments(commentId: String) {
        val state = _uiState.value
        // The comment ID serves as a per-comment in-flight guard. Repeated taps on one comment do
        // not start parallel requests, while different comments can load at the same time.
        if (commentId in state.loadingSecondLevelComments) return

        viewModelScope.launch {
            _uiState.value = state.copy(
                loadingSecondLevelComments = state.loadingSecondLevelComments + commentId
            )

            try {
                val request = LevelTwoCommentListRequest(
                    commentId = commentId.toIntOrNull() ?: return@launch,
                    pageSize = 20
                )

                // A single request fetches at most 20 replies. No start row is sent and there is
                // no follow-up paging for replies in this class.
                val response = apiService.queryLevelTwoCommentList(request)
                val data = response.data

                if (response.code == 200 && data != null) {
                    val replies = data.list?.map { apiItem -> apiItem.toUiComment() } ?: emptyList()
                    
                    // The fetched replies replace the parent's replies list rather than being
                    // appended to it. Calling this again after replyComment therefore shows the
                    // latest first page without duplicates. expandedCommentIds gains the ID only
                    // on success.
                    val updatedComments = _uiState.value.comments.map { comment ->
                        if (comment.id == commentId) {
                            comment.copy(replies = replies)
                        } else {
                            comment
                        }
                    }
                    
                    _uiState.value = _uiState.value.copy(
                        comments = updatedComments,
                        loadingSecondLevelComments = _uiState.value.loadingSecondLevelComments - commentId,
                        expandedCommentIds = _uiState.value.expandedCommentIds + commentId
                    )
                    
                    Log.d("NoteDetailVM", "Loaded ${replies.size} replies for comment $commentId")
                } else {
                    // A non-200 code or null data clears the loading mark silently. Only an
                    // exception also sets a toast.
                    _uiState.value = _uiState.value.copy(
                        loadingSecondLevelComments = _uiState.value.loadingSecondLevelComments - commentId
                    )
                }
            } catch (e: Exception) {
                Log.e("NoteDetailVM", "loadSecondLevelComments error", e)
                _uiState.value = _uiState.value.copy(
                    loadingSecondLevelComments = _uiState.value.loadingSecondLevelComments - commentId,
                    toastMessage = "加载回复失败"
                )
            }
        }
    }

    /**
     * 点赞评论（乐观更新，失败时回滚）
     */
    fun likeComment(commentId: String) {
        val state = _uiState.value
        // Only top-level entries of comments are searched. An ID that appears only inside a
        // replies list returns with no change and no request.
        val comment = state.comments.find { it.id == commentId } ?: return
        
        val targetLikeState = !comment.isLiked
        
        // The toggle is applied locally before the request. Example: a comment at 5 likes, not
        // liked, becomes liked with 6, and unliking at 0 stays at 0.
        val updatedComments = state.comments.map { c ->
            if (c.id == commentId) {
                val newLikeCount = if (targetLikeState) c.likeCount + 1 else (c.likeCount - 1).coerceAtLeast(0)
                c.copy(isLiked = targetLikeState, likeCount = newLikeCount)
            } else {
                c
            }
        }
        _uiState.value = state.copy(comments = updatedComments)
        
        viewModelScope.launch {
            try {
                // A target state of true sends likeType "1" and false sends "2". There is no
                // in-flight guard per comment.
                val response = apiService.updateCommentLike(
                    commentId = commentId,
                    likeType = if (targetLikeState) "1" else "2"
                )
                Log.d("NoteDetailVM", "likeComment response: $response")
                
                if (response.code != 200) {
                    // The revert inverts the change against the current list rather than restoring
                    // a saved copy, so it works from the count at revert time. Example: an
                    // optimistic like moved 5 to 6, and a failure takes it from 6 back to 5.
                    val revertedComments = _uiState.value.comments.map { c ->
                        if (c.id == commentId) {
                            c.copy(
                                isLiked = !targetLikeState,
                                likeCount = if (targetLikeState) (c.likeCount - 1).coerceAtLeast(0) else c.likeCount + 1
                            )
                        } else {
                            c
                        }
                    }
                    _uiState.value = _uiState.value.copy(
                        comments = revertedComments,
                        toastMessage = "操作失败"
                    )
                }
            } catch (e: Exception) {
                Log.e("NoteDetailVM", "likeComment error", e)
                val revertedComments = _uiState.value.comments.map { c ->
                    if (c.id == commentId) {
                        c.copy(
                            isLiked = !targetLikeState,
                            likeCount = if (targetLikeState) (c.likeCount - 1).coerceAtLeast(0) else c.likeCount + 1
                        )
                    } else {
                        c
                    }
                }
                _uiState.value = _uiState.value.copy(
                    comments = revertedComments,
                    toastMessage = "点赞失败"
                )
            }
        }
    }

    /**
     * 记录笔记分享日志到服务器
     */
    fun recordCurrentNoteShare() {
        val state = _uiState.value
        val noteDetail = state.noteDetail ?: return
        // The note ID comes from the loaded detail, falling back to currentNoteId. The share count
        // is bumped locally at once. When the detail has no ccsTotalityMap, a new CcsTotality is
        // built from the state's collect, comment and like counts plus 1.
        val noteId = (noteDetail.forumNoteMap?.noteId ?: currentNoteId).toString()

        // 乐观更新：立即增加分享数（不等待服务器响应）
        val optimisticShareTotal = noteDetail.ccsTotalityMap?.let { ccs ->
            ccs.copy(shareTotality = ccs.shareTotality + 1)
        } ?: CcsTotality(state.collectCount, state.commentTotal, 1, state.likeCount)

        _uiState.value = state.copy(
            noteDetail = noteDetail.copy(
                ccsTotalityMap = optimisticShareTotal
            )
        )

        viewModelScope.launch {
            // No outcome of the request touches the state, so the optimistic share count is kept
            // even when recording fails. A not-logged-in error code returns without logging, and
            // other errors are only logged.
            when (val result = mainRepository.shareNote(noteId)) {
                is ApiResult.Success -> {
                    Log.d("NoteDetailVM", "recordCurrentNoteShare success: noteId=$noteId")
                }
                is ApiResult.Error -> {
                    // 错误码 303 时不记录失败日志
                    if (result.code == AuthEventBus.CODE_NOT_LOGGED_IN) return@launch
                    Log.e("NoteDetailVM", "recordCurrentNoteShare failed: noteId=$noteId, message=${result.message}")
                }
                ApiResult.Loading -> {}
            }
        }
    }

    /**
     * 切换关注作者状态
     */
    fun toggleFollow() {
        android.util.Log.d("NoteDetailVM", "toggleFollow() called")
        // 防抖保护：请求进行中时跳过
        val state = _uiState.value
        if (state.isTogglingFollow) {
            android.util.Log.d("NoteDetailVM", "toggleFollow: request pending, skip")
            return
        }
        val noteDetail = state.noteDetail
        if (noteDetail == null) {
            android.util.Log.e("NoteDetailVM", "toggleFollow: noteDetail is null")
            return
        }

        // 使用 userMap.userId 作为关注 ID，缺失时使用 createBy
        val userId = noteDetail.userMap?.userId
            ?: noteDetail.forumNoteMap?.createBy

        if (userId == null) {
            android.util.Log.e("NoteDetailVM", "toggleFollow: userId and createBy are both null")
            _uiState.value = _uiState.value.copy(toastMessage = "用户信息无效")
            return
        }

        val userIdStr = userId.toString()
        android.util.Log.d("NoteDetailVM", "toggleFollow: userId=$userIdStr, isFollowing=${state.isFollowing}")

        // Follow is not optimistic. isFollowing changes only after Success, so a failure needs no
        // rollback and only clears isTogglingFollow and shows the server message.
        val willFollow = !state.isFollowing

        viewModelScope.launch {
            // 操作开始：设置进行中状态
            _uiState.value = state.copy(isTogglingFollow = true)

            // 调用关注/取关接口
            val result = if (willFollow) {
                repository.followUser(userIdStr)
            } else {
                repository.unfollowUser(userIdStr)
            }

            when (result) {
                is ApiResult.Success -> {
                    android.util.Log.d("NoteDetailVM", "toggleFollow success: willFollow=$willFollow")
                    // The flag is stored under userIdStr, the same author key that the detail
                    // loads look up in followStateManager.flags before trusting the server's
                    // follow value.
                    _uiState.value = _uiState.value.copy(
                        isFollowing = willFollow,
                        isTogglingFollow = false,
                        toastMessage = if (willFollow) "关注成功" else "已取消关注"
                    )
                    // 同步关注状态到全局管理器
                    followStateManager.setFlag(userIdStr, willFollow)
                }
                is ApiResult.Error -> {
                    android.util.Log.e("NoteDetailVM", "toggleFollow error: ${result.message}")
                    _uiState.value = _uiState.value.copy(
                        isTogglingFollow = false,
                        toastMessage = "操作失败：${result.message}"
                    )
                }
                ApiResult.Loading -> {}
            }
        }
    }

    /**
     * 生成分享图片
     */
    fun generateShareImage() {
        // Each call starts a new request and there is no in-flight guard. The note ID falls back
        // to currentNoteId before the detail has loaded. The resulting URL stays in shareImageUrl
        // until dismissShareImage clears it.
        val noteId = _uiState.value.noteDetail?.forumNoteMap?.noteId ?: currentNoteId
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isGeneratingShareImage = true)
            
            when (val result = mainRepository.getWxQrCodePath(noteId.toString())) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isGeneratingShareImage = false,
                        shareImageUrl = result.data
                    )
                }
                is ApiResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isGeneratingShareImage = false,
                        toastMessage = result.message
                    )
                }
                ApiResult.Loading -> {}
            }
        }
    }

    /**
     * 解析当前用户 ID（未登录时返回空字符串）
     */
    private fun resolveCurrentUserId(): String {
        // A missing user and a non-positive ID both map to the empty string. A positive ID becomes
        // its decimal text, for example 42 becomes "42".
        val loggedInUserId = userStore.currentUser()?.userId ?: 0L
        if (loggedInUserId > 0L) {
            return loggedInUserId.toString()
        }
        return ""
    }

    /**
     * The aggregate likesTotality is preferred, then forumNoteMap.likes, then 0, and negatives are
     * clamped. Example: likesTotality 8 gives 8 whatever likes holds. likesTotality null with
     * likes -1 gives 0.
     */
    internal fun resolveVideoLikeCount(noteData: NoteDetailResponse): Int {
        val ccsLikeCount = noteData.ccsTotalityMap?.likesTotality
        val fallbackLikeCount = noteData.forumNoteMap?.likes ?: 0
        return (ccsLikeCount ?: fallbackLikeCount).coerceAtLeast(0)
    }

    /**
     * 设置评论类型
     */
    fun setCommentType(type: Int) {
        val state = _uiState.value
        // Choosing the current type again does nothing and keeps the loaded list. Otherwise the
        // list and paging are reset first, because loadComments reads commentType from the state
        // when its coroutine starts.
        if (state.commentType == type) return

        _uiState.value = state.copy(
            commentType = type,
            comments = emptyList(),
            commentStartRow = 0,
            hasMoreComments = true
        )
        
        loadComments()
    }

    /**
     * 设置回复目标
     */
    fun setReplyTarget(
        commentId: String,
        userName: String,
        userId: Int? = null,
        levelTwoCommentId: Int? = null,
        orderId: Int? = null
    ) {
        _uiState.value = _uiState.value.copy(
            replyingTo = ReplyTarget(
                commentId = commentId,
                userName = userName,
                userId = userId,
                levelTwoCommentId = levelTwoCommentId,
                orderId = orderId
            )
        )
    }

    /**
     * 清除回复目标
     */
    fun clearReplyTarget() {
        _uiState.value = _uiState.value.copy(replyingTo = null)
    }

    fun shareCurrentVideoToWeChat(toTimeline: Boolean = false) {
        val state = _uiState.value
        // A loaded detail and a logged-in user are both required. Without a positive user ID, the
        // not-logged-in event is emitted and nothing is built or shared.
        val noteData = state.noteDetail ?: return

        // 发起操作前检查登录状态
        if (userStore.currentUser()?.userId?.takeIf { it > 0L } == null) {
            AuthEventBus.emitNotLoggedIn()
            return
        }

        // The shared info is built from the live counters in the state. For the comment total, the
        // detail's ccsTotalityMap is preferred over commentTotal.
        val videoInfo = noteData.buildNoteDetail(
            isLiked = state.isLiked,
            likeCount = state.likeCount,
            isCollected = state.isCollected,
            collectCount = state.collectCount,
            isFollowing = state.isFollowing,
            commentTotal = noteData.ccsTotalityMap?.commentTotality ?: state.commentTotal
        )
        // The installation check comes after the info is built but before anything is launched. A
        // missing app only produces a toast.
        if (!weChatShareHelper.isInstalled) {
            _uiState.value = _uiState.value.copy(
                toastMessage = "请先安装微信"
            )
            return
        }
        viewModelScope.launch {
            weChatShareHelper.shareVideoNote(
                videoInfo = videoInfo,
                toTimeline = toTimeline
            )
        }
    }

    fun copyCurrentVideoLink(onSuccess: (String) -> Unit = {}) {
        // The note ID falls back to currentNoteId, so a link can be requested before the detail
        // has loaded.
        val noteId = _uiState.value.noteDetail?.forumNoteMap?.noteId ?: currentNoteId
        val noteIdStr = noteId.toString()

        viewModelScope.launch {
            when (val result = mainRepository.generateUrlLink(noteIdStr)) {
                is ApiResult.Success -> {
                    val link = result.data
                    // onSuccess runs only for a non-empty link. An empty link in a Success is
                    // treated as a failure and shown as a toast.
                    if (link.isNotEmpty()) {
                        onSuccess(link)
                        Log.d("NoteDetailVM", "copyCurrentVideoLink success: noteId=$noteIdStr, link=$link")
                    } else {
                        _uiState.value = _uiState.value.copy(
                            toastMessage = "获取链接失败"
                        )
                    }
                }
                is ApiResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        toastMessage = result.message
                    )
                    Log.e("NoteDetailVM", "copyCurrentVideoLink failed: ${result.message}")
                }
                ApiResult.Loading -> {}
            }
        }
    }

    fun deleteCurrentVideo(onSuccess: () -> Unit = {}) {
        val noteId = _uiState.value.noteDetail?.forumNoteMap?.noteId ?: currentNoteId
        val noteIdStr = noteId.toString()

        viewModelScope.launch {
            // Success changes no state. The onSuccess callback is the only signal that the note
            // was deleted, and the caller decides what follows.
            when (val result = repository.deleteNote(noteIdStr)) {
                is ApiResult.Success -> {
                    onSuccess()
                    Log.d("NoteDetailVM", "deleteCurrentVideo success: noteId=$noteIdStr")
                }
                is ApiResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        toastMessage = result.message
                    )
                    Log.e("NoteDetailVM", "deleteCurrentVideo failed: ${result.message}")
                }
                ApiResult.Loading -> {}
            }
        }
    }

    /**
     * 关闭分享图片弹窗
     */
    fun dismissShareImage() {
        _uiState.value = _uiState.value.copy(shareImageUrl = null)
    }

    /**
     * 加载评论列表
     */
    fun loadComments() {
        // Each call loads page one, with startRow 0, and replaces the list. commentsJob is
        // overwritten every time, so setNoteId cancels only the most recent load.
        commentsJob = viewModelScope.launch {
            val state = _uiState.value
            // commentType is read once the coroutine starts, after callers such as setCommentType
            // have written the new type. currentNoteId is read when the request is built.
            val commentType = state.commentType

            // 显示加载状态
            _uiState.value = _uiState.value.copy(isLoadingComments = true)

            try {
                val request = LevelOneCommentListRequest(
                    noteId = currentNoteId,
                    pageSize = 20,
                    startRow = 0,
                    type = commentType
                )

                val response = apiService.queryLevelOneCommentList(request)
                Log.d("NoteDetailVM", "Comments response: $response")

                val data = response.data
                if (response.code == 200 && data != null) {
                    // 转换评论
                    val comments = data.list?.map { apiItem -> apiItem.toUiComment() } ?: emptyList()

                    // 检测笔记是否包含视频
                    val currentState = _uiState.value
                    // hasVideo controls only commentTotal, while the nested ccsTotalityMap always
                    // receives the larger of the known total and data.total. Example: known 15 and
                    // server 12 gives nested 15. commentTotal is 15 for a video note and 12
                    // otherwise.
                    val hasVideo = currentState.noteDetail?.forumNoteImgList?.any { media ->
                        !media.videoUrl.isNullOrEmpty()
                    } ?: false

                    // 取已知评论数与接口总数中的较大值
                    val knownCommentTotal = currentState.noteDetail?.ccsTotalityMap?.commentTotality
                        ?: currentState.commentTotal
                    val maxCommentTotal = maxOf(knownCommentTotal, data.total)

                    // 更新 noteDetail 中的 commentTotality
                    val updatedNoteDetail = currentState.noteDetail?.let { detail ->
                        val ccs = detail.ccsTotalityMap
                        if (ccs != null && ccs.commentTotality != maxCommentTotal) {
                            detail.copy(ccsTotalityMap = ccs.copy(commentTotality = maxCommentTotal))
                        } else {
                            detail
                        }
                    }

                    // 包含视频的笔记使用较大值，其他笔记使用接口总数
                    val finalCommentTotal = if (hasVideo) maxCommentTotal else data.total

                    // The copy starts from the state read after the response, so updates made
                    // during the request are kept. hasMoreComments compares the loaded count with
                    // the server total: 20 of 45 gives true, and 7 of 7 gives false.
                    // commentStartRow becomes the next offset for loadMoreComments.
                    _uiState.value = currentState.copy(
                        noteDetail = updatedNoteDetail,
                        isLoadingComments = false,
                        hasMoreComments = comments.size < data.total,
                        commentTotal = finalCommentTotal,
                        commentStartRow = comments.size,
                        comments = comments
                    )

                    Log.d("NoteDetailVM", "Loaded ${comments.size} comments, total: ${data.total}")
                } else {
                    _uiState.value = _uiState.value.copy(
                        isLoadingComments = false,
                        toastMessage = "加载评论失败"
                    )
                }
            } catch (e: Exception) {
                // Cancellation from setNoteId is rethrown so that a stale load neither writes a
                // toast nor clears isLoadingComments for the new note.
                if (e is CancellationException) throw e
                Log.e("NoteDetailVM", "loadComments error", e)
                _uiState.value = _uiState.value.copy(
                    isLoadingComments = false,
                    toastMessage = "加载评论失败: ${e.message}"
                )
            }
        }
    }

    /**
     * 加载更多评论
     *
     * 向下滑动到达底部时调用，加载更多一级评论
     */
    fun loadMoreComments() {
        val state = _uiState.value
        // This guards against overlapping pages and paging past the end. The coroutine works from
        // this snapshot, so startRow and the list being extended are those at call time.
        if (state.isLoadingMoreComments || !state.hasMoreComments) return

        viewModelScope.launch {
            val commentType = state.commentType

            // 显示加载更多状态
            _uiState.value = state.copy(isLoadingMoreComments = true)

            try {
                // Example: commentStartRow 20 with a server total of 45 asks for 20 rows from 20.
                // Forty comments then give startRow 40 and hasMore true. A final page of 5 reaches
                // 45 and hasMore becomes false.
                val request = LevelOneCommentListRequest(
                    noteId = currentNoteId,
                    pageSize = 20,
                    startRow = state.commentStartRow,
                    type = commentType
                )

                val response = apiService.queryLevelOneCommentList(request)
                val data = response.data

                if (response.code == 200 && data != null) {
                    // 转换评论
                    val newComments = data.list?.map { apiItem -> apiItem.toUiComment() } ?: emptyList()

                    // 追加到现有列表
                    val updatedComments = state.comments + newComments

                    _uiState.value = _uiState.value.copy(
                        isLoadingMoreComments = false,
                        hasMoreComments = updatedComments.size < data.total,
                        commentStartRow = updatedComments.size,
                        comments = updatedComments
                    )

                    Log.d("NoteDetailVM", "Loaded ${newComments.size} more comments, total now: ${updatedComments.size}")
                } else {
                    _uiState.value = _uiState.value.copy(
                        isLoadingMoreComments = false
                    )
                }
            } catch (e: Exception) {
                Log.e("NoteDetailVM", "loadMoreComments error", e)
                _uiState.value = _uiState.value.copy(
                    isLoadingMoreComments = false,
                    toastMessage = "加载更多评论失败"
                )
            }
        }
    }

    /**
     * 刷新评论列表（清空后重新加载）
     */
    fun refreshComments() {
        // The reset clears the visible list while the request runs. loadComments always starts at
        // row 0 and replaces the list, so the paging fields are set again when it succeeds.
        _uiState.value = _uiState.value.copy(
            comments = emptyList(),
            commentStartRow = 0,
            hasMoreComments = true
        )
        loadComments()
    }

    /**
     * 直接回复一级评论
     */
    fun replyComment(commentId: Int, content: String, replyToUserId: Int?) {
        if (content.isBlank()) return
        val currentState = _uiState.value
        // isSendingComment is shared with sendComment, so a reply and a comment cannot be sent at
        // once from the same state. Blank text returns before the guard is checked.
        if (currentState.isSendingComment) return

        viewModelScope.launch {
            _uiState.value = currentState.copy(isSendingComment = true)

            try {
                // 获取当前用户 ID
                val currentUserId = userStore.userFlow().first()?.userId?.toInt()
                Log.d("NoteDetailVM", "Sending direct level 2 comment: noteId=$currentNoteId, commentId=$commentId, content=$content, quiltUserId=$replyToUserId, userId=$currentUserId")
                // levelTwoCommentId and orderId are sent as null here. sendComment instead
                // forwards both from replyingTo.
                val response = apiService.addLevelTwoComment(
                    noteId = currentNoteId,
                    commentId = commentId,
                    content = content,
                    quiltUserId = replyToUserId,
                    levelTwoCommentId = null,
                    userId = currentUserId,
                    orderId = null
                )
                Log.d("NoteDetailVM", "replyComment response: $response")

                // On success the parent's reply count and the totals go up locally, and the reply
                // target is cleared. The replies are then fetched again, which also marks the
                // comment as expanded.
                if (response.code == 200) {
                    incrementLocalReplyCount(commentId.toString())
                    _uiState.value = _uiState.value.copy(
                        isSendingComment = false,
                        replyingTo = null,
                        toastMessage = "回复成功"
                    )
                    // 重新加载该评论的回复
                    loadSecondLevelComments(commentId.toString())
                } else {
                    _uiState.value = _uiState.value.copy(
                        isSendingComment = false,
                        toastMessage = "回复失败: ${response.msg}"
                    )
                }
            } catch (e: Exception) {
                Log.e("NoteDetailVM", "replyComment error", e)
                _uiState.value = _uiState.value.copy(
                    isSendingComment = false,
                    toastMessage = "回复失败: ${e.message}"
                )
            }
        }
    }

    /**
     * 发送评论
     */
    fun sendComment(content: String) {
        if (content.isBlank()) return
        // 防重复发送保护：正在发送时跳过
        val currentState = _uiState.value
        if (currentState.isSendingComment) return

        // replyingTo is captured before launching and decides the endpoint. Null sends a level-one
        // comment, and otherwise a level-two comment with the target's IDs.
        val replyTarget = currentState.replyingTo
        // 记录是不是一级评论（没有回复目标 = 一级评论）
        val isLevelOneComment = replyTarget == null

        viewModelScope.launch {
            _uiState.value = currentState.copy(isSendingComment = true)

            try {
                // A target whose commentId is not numeric ends the coroutine with a toast and
                // clears isSendingComment before any request is made.
                val response = if (replyTarget != null) {
                    // 二级评论
                    val commentId = replyTarget.commentId.toIntOrNull() ?: run {
                        _uiState.value = _uiState.value.copy(isSendingComment = false, toastMessage = "评论 ID 无效")
                        return@launch
                    }
                    // 获取当前用户 ID
                    val currentUserId = userStore.userFlow().first()?.userId?.toInt()
                    Log.d("NoteDetailVM", "Sending level 2 comment: noteId=$currentNoteId, commentId=$commentId, content=$content, quiltUserId=${replyTarget.userId}, levelTwoCommentId=${replyTarget.levelTwoCommentId}, userId=$currentUserId, orderId=${replyTarget.orderId}")
                    apiService.addLevelTwoComment(
                        noteId = currentNoteId,
                        commentId = commentId,
                        content = content,
                        quiltUserId = replyTarget.userId,
                        levelTwoCommentId = replyTarget.levelTwoCommentId,
                        userId = currentUserId,
                        orderId = replyTarget.orderId
                    )
                } else {
                    // 一级评论
                    val currentUserId = userStore.userFlow().first()?.userId?.toInt()
                    val request = AddLevelOneCommentRequest(
                        noteId = currentNoteId,
                        commentContent = content,
                        userId = currentUserId
                    )
                    Log.d("NoteDetailVM", "Sending level 1 comment: $request")
                    apiService.addLevelOneComment(request)
                }

                Log.d("NoteDetailVM", "sendComment response: $response")

                // After success the local counters go up, and loadComments then fetches page one
                // again. loadComments recomputes commentTotal from the server total, so for image
                // notes the optimistic increase is replaced by the server's count.
                if (response.code == 200) {
                    // 评论成功，乐观更新前端状态
                    if (isLevelOneComment) {
                        // 一级评论：本地增加评论数
                        incrementLocalCommentCount()
                    } else {
                        // 二级评论：本地增加回复数
                        replyTarget?.let { incrementLocalReplyCount(it.commentId) }
                    }

                    _uiState.value = _uiState.value.copy(
                        isSendingComment = false,
                        replyingTo = null,
                        toastMessage = "评论成功"
                    )
                    // 刷新评论列表
                    loadComments()
                } else {
                    _uiState.value = _uiState.value.copy(
                        isSendingComment = false,
                        toastMessage = "评论失败: ${response.msg}"
                    )
                }
            } catch (e: Exception) {
                Log.e("NoteDetailVM", "sendComment error", e)
                _uiState.value = _uiState.value.copy(
                    isSendingComment = false,
                    toastMessage = "评论失败: ${e.message}"
                )
            }
        }
    }

    /**
     * 切换评论区显示状态
     */
    fun toggleCommentSheet(show: Boolean) {
        _uiState.value = _uiState.value.copy(showCommentSheet = show)

        // 打开评论区时自动加载评论
        if (show && _uiState.value.comments.isEmpty()) {
            loadComments()
        }
    }

    /**
     * 切换回复输入框显示状态
     */
    fun toggleReplyInputSheet(show: Boolean) {
        _uiState.value = _uiState.value.copy(showReplyInputSheet = show)
        // Closing through this method also drops replyingTo, so the next send is a level-one
        // comment.
        if (!show) {
            // 关闭回复输入框时清除回复目标
            clearReplyTarget()
        }
    }

    /**
     * 更多菜单显示 / 隐藏
     */
    fun showMoreMenu() {
        _uiState.value = _uiState.value.copy(showMoreMenu = true)
    }

    fun hideMoreMenu() {
        _uiState.value = _uiState.value.copy(showMoreMenu = false)
    }

    /**
     * 举报当前笔记：以用户反馈的形式提交到服务器
     */
    fun reportCurrentVideo() {
        val noteId = _uiState.value.noteDetail?.forumNoteMap?.noteId ?: currentNoteId
        // The menu closes immediately. The report is sent as feedback text containing the note ID,
        // and the result is shown only as a toast.
        _uiState.value = _uiState.value.copy(showMoreMenu = false)
        viewModelScope.launch {
            try {
                val response = apiService.addUserFeedback("举报笔记：$noteId", REPORT_FEEDBACK_TYPE)
                _uiState.value = _uiState.value.copy(
                    toastMessage = if (response.code == 200) "举报成功，我们会尽快处理" else "举报失败: ${response.msg}"
                )
            } catch (e: Exception) {
                Log.e("NoteDetailVM", "reportCurrentVideo error", e)
                _uiState.value = _uiState.value.copy(toastMessage = "举报失败: ${e.message}")
            }
        }
    }

    /**
     * 回复输入框文字变化
     */
    fun updateReplyText(text: String) {
        _uiState.value = _uiState.value.copy(replyText = text)
    }

    /**
     * 发送输入框中的评论（有回复目标时为二级评论），发送后清空输入框
     */
    fun submitReply() {
        val text = _uiState.value.replyText
        if (text.isBlank()) {
            _uiState.value = _uiState.value.copy(toastMessage = "评论内容不能为空")
            return
        }
        // sendComment captures the text and replyingTo synchronously and returns. The input is
        // then cleared and the sheet hidden before the send finishes. Hiding the sheet this way
        // does not call clearReplyTarget, so replyingTo stays until a successful send clears it.
        sendComment(text)
        _uiState.value = _uiState.value.copy(replyText = "", showReplyInputSheet = false)
    }

    /**
     * 清除 Toast 消息
     */
    fun clearToastMessage() {
        _uiState.value = _uiState.value.copy(toastMessage = null)
    }

    /**
     * 设置笔记 ID（用于共享 ViewModel 切换笔记）
     */
    fun setNoteId(noteId: Int) {
        // Asking for the note already shown does nothing, so its state and loaded comments are
        // kept.
        if (noteId == currentNoteId) return
        currentNoteId = noteId
        // Cancelling both jobs before the reset stops the old note's detail and first-page loads
        // from writing into the new state. loadVideoNoteDetail relies on this through ensureActive
        // and its rethrow of CancellationException.
        detailJob?.cancel()
        commentsJob?.cancel()
        // 重置整个状态，避免旧笔记数据残留
        _uiState.value = NoteDetailUiState(isLoading = true, currentUserId = resolveCurrentUserId())
        // The copy below runs after loadNoteDetail has started and set isLoading, and it keeps
        // that flag. It clears the comment list, paging, sheets and reply target before
        // loadComments fetches page one for the new ID.
        loadNoteDetail(noteId)
        // 清空评论、回复目标和弹窗状态后重新加载
        _uiState.value = _uiState.value.copy(
            comments = emptyList(),
            commentStartRow = 0,
            hasMoreComments = true,
            showCommentSheet = false,
            showReplyInputSheet = false,
            replyingTo = null
        )
        loadComments()
    }

    /**
     * 本地增加一级评论数（乐观更新）
     */
    private fun incrementLocalCommentCount() {
        // This runs after a successful top-level comment, and both counters go up. Example: a
        // nested commentTotality of 10 and a commentTotal of 10 become 11 and 11. A detail without
        // ccsTotalityMap is left unchanged.
        val state = _uiState.value
        // 更新 ccsTotalityMap 中的评论数
        val updatedNoteDetail = state.noteDetail?.let { detail ->
            val ccs = detail.ccsTotalityMap
            if (ccs != null) {
                detail.copy(ccsTotalityMap = ccs.copy(commentTotality = ccs.commentTotality + 1))
            } else detail
        }

        _uiState.value = state.copy(
            noteDetail = updatedNoteDetail,
            commentTotal = state.commentTotal + 1
        )
    }

    /**
     * 本地增加二级评论数（乐观更新）
     * @param parentCommentId 父评论 ID（一级评论），用于更新 replyCount
     */
    private fun incrementLocalReplyCount(parentCommentId: String) {
        val state = _uiState.value
        // 判断笔记是否包含视频
        val hasVideo = state.noteDetail?.forumNoteImgList?.any { media ->
            !media.videoUrl.isNullOrEmpty()
        } ?: false

        // 更新 ccsTotalityMap 中的评论数
        val updatedNoteDetail = state.noteDetail?.let { detail ->
            val ccs = detail.ccsTotalityMap
            if (ccs != null) {
                detail.copy(ccsTotalityMap = ccs.copy(commentTotality = ccs.commentTotality + 1))
            } else detail
        }

        // commentTotal 仅在包含视频的笔记中 +1
        val updatedCommentTotal = if (hasVideo) {
            state.commentTotal + 1
        } else {
            state.commentTotal
        }

        // 更新 comments 列表中对应一级评论的 replyCount
        val updatedComments = state.comments.map { comment ->
            if (comment.id == parentCommentId) {
                comment.copy(replyCount = comment.replyCount + 1)
            } else {
                comment
            }
        }

        _uiState.value = state.copy(
            noteDetail = updatedNoteDetail,
            commentTotal = updatedCommentTotal,
            comments = updatedComments
        )
    }

}
