/*
 * Turns the forum endpoints of ApiService into ApiResult values for callers. Five query methods
 * return cold flows that emit Loading and then Success with the unwrapped payload, and turn any
 * thrown exception into an error result through ErrorMapper. The other network methods are suspend
 * functions returning one ApiResult. They split the service call and the requireData unwrapping
 * into two try blocks, and both failures map through ErrorMapper. Paired actions such as collect
 * and uncollect, like and unlike, or follow and unfollow call one endpoint and differ only in the
 * flag string passed, and the final methods adapt arguments and delegate to the ones above.
 */
package unnamed

import com.renlavo.xer.core.network.ApiResult
import com.renlavo.xer.core.network.ApiService
import com.renlavo.xer.core.network.BaseResponse
import com.renlavo.xer.core.network.ErrorMapper
import com.renlavo.xer.core.network.requireData
import com.renlavo.xer.data.model.AddLevelOneCommentRequest
import com.renlavo.xer.data.model.AllInterestListResponse
import com.renlavo.xer.data.model.BloggerSearchResponse
import com.renlavo.xer.data.model.CommentListResponse
import com.renlavo.xer.data.model.CommentMediumDto
import com.renlavo.xer.data.model.ForumPostListResponse
import com.renlavo.xer.data.model.LatelyNoteUserListResponse
import com.renlavo.xer.data.model.LevelOneCommentListRequest
import com.renlavo.xer.data.model.LevelTwoCommentListRequest
import com.renlavo.xer.data.model.LevelTwoCommentListResponse
import com.renlavo.xer.data.model.NoteDetailResponse
import com.renlavo.xer.data.model.NoteVideoDetail
import com.renlavo.xer.data.model.NoteVideoListRequest
import com.renlavo.xer.data.model.QueryFollowUserNoteListResponse
import com.renlavo.xer.data.model.SearchNoteListResponse
import com.renlavo.xer.data.model.SearchPostListResponse
import com.renlavo.xer.data.model.SearchTopicListResponse
import com.renlavo.xer.data.model.TopicNoteListResponse
import com.renlavo.xer.data.model.TopicsTopListResponse
import com.renlavo.xer.data.model.UpdateForumUserResponse
import com.renlavo.xer.data.model.UserFansListResponse
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import timber.log.Timber

/**
 * Holds no state beyond the injected service, so methods do not affect one another through this
 * class, and each call starts its own request.
 */
class ForumRepository @Inject constructor(
    private val apiService: ApiService
) {
    fun queryNoteInfo(noteId: Int): Flow<ApiResult<NoteDetailResponse>> = flow {
        // Loading goes out before the request, so a collector sees Loading then Success, or
        // Loading then an error result when the call or the unwrapping throws.
        emit(ApiResult.Loading)
        
        // The whole response is logged before unwrapping, so a response that fails requireData
        // still shows up in the debug log.
        val result = apiService.queryForumNoteInfo(noteId)
        Timber.d("NoteInfo: $result")
        
        // requireData yields the non-null payload; an exception from it or from the service call
        // is caught by the catch operator below and emitted as an error item instead of ending the
        // flow with the exception.
        val data = result.requireData()
        
        Timber.d("NoteInfo data: $data")
        emit(ApiResult.Success(data))
    }.catch { e -> emit(ErrorMapper.toApiResultError(e)) }

    fun queryForumPostList(
        pageSize: Int,
        startRow: Int,
        search: String? = null,
        type: Int = 0
    ): Flow<ApiResult<ForumPostListResponse>> = flow {
        emit(ApiResult.Loading)
        
        val result = apiService.queryForumTopicInfoList(
            pageSize = pageSize,
            startRow = startRow,
            search = search,
            type = type
        )
        // The raw payload is read only for logging, through safe calls, so a null payload logs as
        // total=null and list size=null before requireData decides the outcome.
        val data = result.data
        Timber.d("Posts: total=${data?.total}, list size=${data?.list?.size}")
        
        val postData = result.requireData()
        emit(ApiResult.Success(postData))
    }.catch { e -> emit(ErrorMapper.toApiResultError(e)) }

    fun queryNoteTopicList(
        pageSize: Int,
        startRow: Int,
        sortType: Int,
        topicId: String
    ): Flow<ApiResult<TopicNoteListResponse>> = flow {
        emit(ApiResult.Loading)
        
        // Same sequence as queryForumPostList; sortType and topicId are passed to the service
        // unchanged.
        val result = apiService.queryForumNoteTopicList(
            pageSize = pageSize,
            startRow = startRow,
            sortType = sortType,
            topicId = topicId
        )
        val data = result.data
        Timber.d("TopicPosts: total=${data?.total}, list size=${data?.list?.size}")
        
        val postData = result.requireData()
        emit(ApiResult.Success(postData))
    }.catch { e -> emit(ErrorMapper.toApiResultError(e)) }

    fun queryTopicsTopList(
        pageSize: Int,
        startRow: Int
    ): Flow<ApiResult<TopicsTopListResponse>> = flow {
        emit(ApiResult.Loading)
        
        // Only paging goes to this endpoint; the flow otherwise follows the same Loading, Success
        // or error steps.
        val result = apiService.queryTopicsTopList(
            pageSize = pageSize,
            startRow = startRow
        )
        val data = result.data
        Timber.d("Topics: total=${data?.total}, list size=${data?.list?.size}")
        
        val topicsData = result.requireData()
        emit(ApiResult.Success(topicsData))
    }.catch { e -> emit(ErrorMapper.toApiResultError(e)) }

    /**
     * Asks for the videos of one note by wrapping noteId in a one-element list, with cursor sent
     * as the request's userId. Only the first entry of the returned list is kept, so an empty list
     * gives Success(null) rather than an error.
     */
    suspend fun queryNoteVideoList(
        noteId: Int,
        cursor: Int?
    ): ApiResult<NoteVideoDetail?> {
        // Declared outside the try so the second block can read it; the return in the catch
        // ensures it is assigned whenever the second block runs.
        val result: BaseResponse<List<NoteVideoDetail>>
        try {
            result = apiService.queryNoteVideoList(
                NoteVideoListRequest(
                    noteIds = listOf(noteId),
                    userId = cursor
                )
            )
            Timber.d("queryNoteVideoList: $result")
        } catch (e: Exception) {
            Timber.e("queryNoteVideoList failed", e)
            // A failed call returns here at once, so the unwrapping block below is never reached
            // without a response.
            return ErrorMapper.toApiResultError(e)
        }
        
        // This block covers only unwrapping, so a response that arrives but fails requireData is
        // logged and mapped the same way as a failed call.
        return try {
            ApiResult.Success(result.requireData().firstOrNull())
        } catch (e: Exception) {
            Timber.e("queryNoteVideoList failed", e)
            ErrorMapper.toApiResultError(e)
        }
    }
    
    // Search Blogger
    suspend fun searchBloggers(
        keyword: String,
        pageSize: Int,
        startRow: Int
    ): ApiResult<BloggerSearchResponse> {
        val result: BaseResponse<BloggerSearchResponse>
        try {
            // The keyword is sent as the service's search parameter.
            result = apiService.searchBloggers(
                pageSize = pageSize,
                search = keyword,
                startRow = startRow
            )
            Timber.d("searchBloggers: ${result.data}")
        } catch (e: Exception) {
            Timber.e("searchBloggers failed", e)
            return ErrorMapper.toApiResultError(e)
        }
        
        // Network failure and unwrapping failure both end in ErrorMapper, so callers cannot tell
        // them apart from the result alone.
        return try {
            ApiResult.Success(result.requireData())
        } catch (e: Exception) {
            Timber.e("searchBloggers failed", e)
            ErrorMapper.toApiResultError(e)
        }
    }
    
    // Search Posts
    suspend fun searchPosts(
        keyword: String,
        pageSize: Int = 20,
        startRow: Int = 0,
        houseId: String? = null,
        publishType: String? = null
    ): ApiResult<SearchPostListResponse> {
        val result: BaseResponse<SearchPostListResponse>
        try {
            // houseId and publishType default to null and are passed through as given, as are the
            // paging defaults of 20 and 0.
            result = apiService.searchPosts(
                houseId = houseId,
                pageSize = pageSize,
                publishType = publishType,
                search = keyword,
                startRow = startRow
            )
            Timber.d("searchPosts: ${result.data}")
        } catch (e: Exception) {
            Timber.e("searchPosts failed", e)
            return ErrorMapper.toApiResultError(e)
        }
        
        return try {
            ApiResult.Success(result.requireData())
        } catch (e: Exception) {
            Timber.e("searchPosts failed", e)
            ErrorMapper.toApiResultError(e)
        }
    }
    
    // Search Topics
    suspend fun searchTopics(
        keyword: String,
        pageSize: Int = 20,
        startRow: Int = 0,
        type: Int = 0
    ): ApiResult<SearchTopicListResponse> {
        val result: BaseResponse<SearchTopicListResponse>
        try {
            // type defaults to 0 and goes to the service unchanged along with the keyword as
            // search.
            result = apiService.searchTopics(
                pageSize = pageSize,
                search = keyword,
                startRow = startRow,
                type = type
            )
            Timber.d("searchTopics: ${result.data}")
        } catch (e: Exception) {
            Timber.e("searchTopics failed", e)
            return ErrorMapper.toApiResultError(e)
        }
        
        return try {
            ApiResult.Success(result.requireData())
        } catch (e: Exception) {
            Timber.e("searchTopics failed", e)
            ErrorMapper.toApiResultError(e)
        }
    }
    
    // Get Latest Note User List
    suspend fun queryLatelyNoteUserList(
        pageSize: Int,
        startRow: Int
    ): ApiResult<LatelyNoteUserListResponse> {
        val result: BaseResponse<LatelyNoteUserListResponse>
        try {
            // No filter is sent here, only paging.
            result = apiService.queryLatelyNoteUserList(
                pageSize = pageSize,
                startRow = startRow
            )
            Timber.d("LatelyNoteUserList: ${result.data}")
        } catch (e: Exception) {
            Timber.e("queryLatelyNoteUserList failed", e)
            return ErrorMapper.toApiResultError(e)
        }
        
        return try {
            ApiResult.Success(result.requireData())
        } catch (e: Exception) {
            Timber.e("queryLatelyNoteUserList failed", e)
            ErrorMapper.toApiResultError(e)
        }
    }
    
    // Collect Note
    suspend fun collectNote(noteId: String): ApiResult<Unit> {
        val result: BaseResponse<Any?>
        try {
            // Collect and uncollect share updateUserNoteCollect and differ only in the second
            // argument, "1" here and "2" in uncollectNote.
            result = apiService.updateUserNoteCollect(noteId, "1")
            // Logged as success as soon as the call returns, before requireData has checked the
            // response.
            Timber.d("collectNote success: $noteId")
        } catch (e: Exception) {
            Timber.e("collectNote failed", e)
            return ErrorMapper.toApiResultError(e)
        }
        
        return try {
            // The payload is discarded; the call is made for its check only, so Success(Unit)
            // means requireData did not throw.
            result.requireData()
            ApiResult.Success(Unit)
        } catch (e: Exception) {
            Timber.e("collectNote failed", e)
            ErrorMapper.toApiResultError(e)
        }
    }
    
    // Uncollect Note
    suspend fun uncollectNote(noteId: String): ApiResult<Unit> {
        val result: BaseResponse<Any?>
        try {
            // Same endpoint as collectNote with "2" as the second argument.
            result = apiService.updateUserNoteCollect(noteId, "2")
            Timber.d("uncollectNote success: $noteId")
        } catch (e: Exception) {
            Timber.e("uncollectNote failed", e)
            return ErrorMapper.toApiResultError(e)
        }
        
        return try {
            result.requireData()
            ApiResult.Success(Unit)
        } catch (e: Exception) {
            Timber.e("uncollectNote failed", e)
            ErrorMapper.toApiResultError(e)
        }
    }
    
    // Follow User
    suspend fun followUser(userId: String): ApiResult<Unit> {
        val result: BaseResponse<Any?>
        try {
            // Following goes through interestForumTopic with "1" first and the user id second;
            // unfollowUser passes "2" to the same endpoint.
            result = apiService.interestForumTopic("1", userId)
            Timber.d("followUser success: $userId")
        } catch (e: Exception) {
            Timber.e("followUser failed", e)
            return ErrorMapper.toApiResultError(e)
        }
        
        return try {
            // As in the other actions, only whether requireData throws decides between
            // Success(Unit) and an error.
            result.requireData()
            ApiResult.Success(Unit)
        } catch (e: Exception) {
            Timber.e("followUser failed", e)
            ErrorMapper.toApiResultError(e)
        }
    }
    
    // Unfollow User
    suspend fun unfollowUser(userId: String): ApiResult<Unit> {
        val result: BaseResponse<Any?>
        try {
            // Same endpoint and argument order as followUser, with "2" as the first argument.
            result = apiService.interestForumTopic("2", userId)
            Timber.d("unfollowUser success: $userId")
        } catch (e: Exception) {
            Timber.e("unfollowUser failed", e)
            return ErrorMapper.toApiResultError(e)
        }
        
        return try {
            result.requireData()
            ApiResult.Success(Unit)
        } catch (e: Exception) {
            Timber.e("unfollowUser failed", e)
            ErrorMapper.toApiResultError(e)
        }
    }

    suspend fun queryForumUserFansList(
        pageSize: Int = 20,
        keyword: String? = null,
        startRow: Int = 0
    ): ApiResult<UserFansListResponse> {
        val result: BaseResponse<UserFansListResponse>
        try {
            // The service takes page size and start row as strings, so the defaults 20 and 0 go
            // out as "20" and "0". The keyword may be null.
            result = apiService.queryForumUserFansList(
                pageSize = pageSize.toString(),
                keyword = keyword,
                startRow = startRow.toString()
            )
            // The payload is logged before unwrapping, so a null payload logs as null.
            Timber.d("queryForumUserFansList: ${result.data}")
        } catch (e: Exception) {
            Timber.e("queryForumUserFansList failed", e)
            return ErrorMapper.toApiResultError(e)
        }

        return try {
            ApiResult.Success(result.requireData())
        } catch (e: Exception) {
            Timber.e("queryForumUserFansList failed", e)
            ErrorMapper.toApiResultError(e)
        }
    }

    /**
     * Takes no parameters, so every call fetches the same full list from the service.
     */
    suspend fun queryAllInterest(): ApiResult<AllInterestListResponse> {
        val result: BaseResponse<AllInterestListResponse>
        try {
            // Called with no arguments; paging, if any, is left to the service.
            result = apiService.queryAllInterests()
            Timber.d("queryAllInterest: ${result.data}")
        } catch (e: Exception) {
            Timber.e("queryAllInterest failed", e)
            return ErrorMapper.toApiResultError(e)
        }

        return try {
            ApiResult.Success(result.requireData())
        } catch (e: Exception) {
            Timber.e("queryAllInterest failed", e)
            ErrorMapper.toApiResultError(e)
        }
    }

    fun queryNoteInfoList(
        pageSize: Int,
        startRow: Int,
        houseId: String? = null,
        publishType: String? = null,
        search: String? = null
    ): Flow<ApiResult<SearchNoteListResponse>> = flow {
        // Emitted first, as in the other flows, so the UI can show progress before the request
        // starts.
        emit(ApiResult.Loading)

        // The filter parameters default to null and are passed through unchanged.
        val result = apiService.queryForumNoteInfoList(
            houseId = houseId,
            pageSize = pageSize,
            publishType = publishType,
            search = search,
            startRow = startRow
        )
        val data = result.data
        Timber.d("NoteInfoList: total=${data?.total}, list size=${data?.list?.size}")

        // An exception here is emitted as an error item by the catch operator below, after Loading
        // has already been emitted.
        val noteData = result.requireData()
        emit(ApiResult.Success(noteData))
    }.catch { e -> emit(ErrorMapper.toApiResultError(e)) }

    /**
     * Fetches a page of notes through queryFollowUserNoteList, with the same two-step call and
     * unwrap as the other suspend queries.
     */
    suspend fun queryFollowUserNoteList(
        pageSize: Int,
        startRow: Int
    ): ApiResult<QueryFollowUserNoteListResponse> {
        val result: BaseResponse<QueryFollowUserNoteListResponse>
        try {
            // Paging goes out as strings, as in queryForumUserFansList; for example pageSize 10
            // and startRow 20 are sent as "10" and "20".
            result = apiService.queryFollowUserNoteList(
                pageSize = pageSize.toString(),
                startRow = startRow.toString()
            )
            Timber.d("queryFollowUserNoteList: ${result.data}")
        } catch (e: Exception) {
            Timber.e("queryFollowUserNoteList failed", e)
            return ErrorMapper.toApiResultError(e)
        }

        return try {
            ApiResult.Success(result.requireData())
        } catch (e: Exception) {
            Timber.e("queryFollowUserNoteList failed", e)
            ErrorMapper.toApiResultError(e)
        }
    }
    
    // Add Note Like
    suspend fun likeNote(noteId: String): ApiResult<Unit> {
        val result: BaseResponse<Any?>
        try {
            // Like and unlike share addUserNoteLikes and differ only in the second argument, "1"
            // here and "2" in unlikeNote.
            result = apiService.addUserNoteLikes(noteId, "1")
            Timber.d("likeNote success: $noteId")
        } catch (e: Exception) {
            Timber.e("likeNote failed", e)
            return ErrorMapper.toApiResultError(e)
        }
        
        return try {
            result.requireData()
            ApiResult.Success(Unit)
        } catch (e: Exception) {
            Timber.e("likeNote failed", e)
            ErrorMapper.toApiResultError(e)
        }
    }
    
    // Unlike Note
    suspend fun unlikeNote(noteId: String): ApiResult<Unit> {
        val result: BaseResponse<Any?>
        try {
            // Same endpoint as likeNote with "2" as the second argument.
            result = apiService.addUserNoteLikes(noteId, "2")
            Timber.d("unlikeNote success: $noteId")
        } catch (e: Exception) {
            Timber.e("unlikeNote failed", e)
            return ErrorMapper.toApiResultError(e)
        }
        
        return try {
            result.requireData()
            ApiResult.Success(Unit)
        } catch (e: Exception) {
            Timber.e("unlikeNote failed", e)
            ErrorMapper.toApiResultError(e)
        }
    }
    
    // Dislike Note
    suspend fun dislikeNote(noteId: String): ApiResult<Unit> {
        val result: BaseResponse<Any?>
        try {
            // Takes only the note id and has no paired undo method in this class.
            result = apiService.forumNoteDislikeInsert(noteId)
            Timber.d("dislikeNote success: $noteId")
        } catch (e: Exception) {
            Timber.e("dislikeNote failed", e)
            return ErrorMapper.toApiResultError(e)
        }
        
        return try {
            result.requireData()
            ApiResult.Success(Unit)
        } catch (e: Exception) {
            Timber.e("dislikeNote failed", e)
            ErrorMapper.toApiResultError(e)
        }
    }
    
    // Delete Note
    suspend fun deleteNote(noteId: String): ApiResult<Unit> {
        // The payload here carries a flag that decides the result, and unlike the other actions
        // nothing is logged on either path.
        val result: BaseResponse<UpdateForumUserResponse>
        try {
            result = apiService.deleteForumNoteInfo(noteId)
        } catch (e: Exception) {
            return ErrorMapper.toApiResultError(e)
        }
        
        return try {
            // requireData must succeed before the flag is read; an exception from it goes to the
            // catch below.
            val response = result.requireData()
            // Only flag 1 counts as deleted; any other value gives Error with code -1 and the
            // server message, or the fixed fallback text when the message is null.
            if (response.flag == 1) {
                ApiResult.Success(Unit)
            } else {
                ApiResult.Error(-1, response.message ?: "删除失败")
            }
        } catch (e: Exception) {
            ErrorMapper.toApiResultError(e)
        }
    }
    
    // Add Level One Comment
    suspend fun addLevelOneComment(
        noteId: Int,
        content: String,
        images: List<String>?
    ): ApiResult<Unit> {
        val result: BaseResponse<Any?>
        try {
            // Each image URL becomes a CommentMediumDto whose sort is its list position, for
            // example ["a", "b"] gives sort 0 and sort 1; null images send a null media list, and
            // the list order sets the sort values.
            result = apiService.addLevelOneComment(
                AddLevelOneCommentRequest(
                    noteId = noteId,
                    commentContent = content,
                    commentMediumDto = images?.mapIndexed { index, url -> CommentMediumDto(pictureUrl = url, sort = index) }
                )
            )
            Timber.d("addLevelOneComment success: noteId=$noteId")
        } catch (e: Exception) {
            Timber.e("addLevelOneComment failed", e)
            return ErrorMapper.toApiResultError(e)
        }
        
        return try {
            // The payload is ignored; Success(Unit) only says that requireData accepted the
            // response.
            result.requireData()
            ApiResult.Success(Unit)
        } catch (e: Exception) {
            Timber.e("addLevelOneComment failed", e)
            ErrorMapper.toApiResultError(e)
        }
    }
    
    // Add Level Two Comment
    suspend fun addLevelTwoComment(
        noteId: Int,
        commentId: Int,
        content: String,
        atId: Int?
    ): ApiResult<Unit> {
        val result: BaseResponse<Any?>
        try {
            // Only noteId, commentId, content and atId come from the caller, and atId may be null.
            // levelTwoCommentId, userId and orderId are always sent as null.
            result = apiService.addLevelTwoComment(
                noteId = noteId,
                commentId = commentId,
                content = content,
                quiltUserId = atId,
                levelTwoCommentId = null,
                userId = null,
                orderId = null
            )
            // The log line records both ids, since a reply is identified by the note and the
            // comment it answers.
            Timber.d("addLevelTwoComment success: noteId=$noteId, commentId=$commentId")
        } catch (e: Exception) {
            Timber.e("addLevelTwoComment failed", e)
            return ErrorMapper.toApiResultError(e)
        }
        
        return try {
            result.requireData()
            ApiResult.Success(Unit)
        } catch (e: Exception) {
            Timber.e("addLevelTwoComment failed", e)
            ErrorMapper.toApiResultError(e)
        }
    }
    
    // Like Comment
    suspend fun likeComment(commentId: String): ApiResult<Unit> {
        val result: BaseResponse<Any?>
        try {
            // Like and unlike of a comment share updateCommentLike and differ only in the second
            // argument, "1" here and "2" in unlikeComment.
            result = apiService.updateCommentLike(commentId, "1")
            Timber.d("likeComment success: $commentId")
        } catch (e: Exception) {
            Timber.e("likeComment failed", e)
            return ErrorMapper.toApiResultError(e)
        }
        
        return try {
            result.requireData()
            ApiResult.Success(Unit)
        } catch (e: Exception) {
            Timber.e("likeComment failed", e)
            ErrorMapper.toApiResultError(e)
        }
    }
    
    // Unlike Comment
    suspend fun unlikeComment(commentId: String): ApiResult<Unit> {
        val result: BaseResponse<Any?>
        try {
            // Same endpoint as likeComment with "2" as the second argument.
            result = apiService.updateCommentLike(commentId, "2")
            Timber.d("unlikeComment success: $commentId")
        } catch (e: Exception) {
            Timber.e("unlikeComment failed", e)
            return ErrorMapper.toApiResultError(e)
        }
        
        return try {
            result.requireData()
            ApiResult.Success(Unit)
        } catch (e: Exception) {
            Timber.e("unlikeComment failed", e)
            ErrorMapper.toApiResultError(e)
        }
    }
    
    // Query Level One Comment List
    suspend fun queryLevelOneCommentList(
        noteId: Int,
        pageSize: Int = 20,
        startRow: Int = 0
    ): ApiResult<CommentListResponse> {
        val result: BaseResponse<CommentListResponse>
        try {
            // Paging goes in a request body here rather than as separate arguments; the defaults
            // ask for the first 20 comments starting at row 0.
            result = apiService.queryLevelOneCommentList(
                LevelOneCommentListRequest(
                    noteId = noteId,
                    pageSize = pageSize,
                    startRow = startRow
                )
            )
            // total is read with a safe call, so a null payload logs total=null instead of
            // throwing inside the try.
            Timber.d("queryLevelOneCommentList success: noteId=$noteId, total=${result.data?.total}")
        } catch (e: Exception) {
            Timber.e("queryLevelOneCommentList failed", e)
            return ErrorMapper.toApiResultError(e)
        }
        
        return try {
            ApiResult.Success(result.requireData())
        } catch (e: Exception) {
            Timber.e("queryLevelOneCommentList failed", e)
            ErrorMapper.toApiResultError(e)
        }
    }
    
    // Query Level Two Comment List
    suspend fun queryLevelTwoCommentList(
        commentId: Int,
        pageSize: Int = 20,
        startRow: Int = 0
    ): ApiResult<LevelTwoCommentListResponse> {
        val result: BaseResponse<LevelTwoCommentListResponse>
        try {
            // Same request-body shape as the level-one query, keyed by commentId instead of
            // noteId.
            result = apiService.queryLevelTwoCommentList(
                LevelTwoCommentListRequest(
                    commentId = commentId,
                    pageSize = pageSize,
                    startRow = startRow
                )
            )
            // Logged before unwrapping, so a response that later fails requireData still shows its
            // total here.
            Timber.d("queryLevelTwoCommentList success: commentId=$commentId, total=${result.data?.total}")
        } catch (e: Exception) {
            Timber.e("queryLevelTwoCommentList failed", e)
            return ErrorMapper.toApiResultError(e)
        }
        
        return try {
            // Unwrapping failures are logged and mapped exactly like failures of the call above.
            ApiResult.Success(result.requireData())
        } catch (e: Exception) {
            Timber.e("queryLevelTwoCommentList failed", e)
            ErrorMapper.toApiResultError(e)
        }
    }

    /** The video detail of one note, as the feed refreshes an edited video: [queryNoteVideoList]. */
    suspend fun getNoteVideoDetail(noteId: Int, userId: Int?): ApiResult<NoteVideoDetail?> =
        queryNoteVideoList(noteId, userId)

    /** A level-one comment on a note with at most one uploaded image path: [addLevelOneComment]. */
    suspend fun uploadNoteComment(noteId: Int, content: String, imagePath: String?): ApiResult<Unit> =
        addLevelOneComment(noteId, content, imagePath?.let { listOf(it) })

    /**
     * A reply to a level-one comment: [addLevelTwoComment]. The note id is not known here; the
     * server finds the note from the comment, so 0 is sent.
     */
    suspend fun replyComment(commentId: Int, content: String, replyToUserId: Int?): ApiResult<Unit> =
        addLevelTwoComment(noteId = 0, commentId = commentId, content = content, atId = replyToUserId)

    /** The replies under one level-one comment (first page): [queryLevelTwoCommentList]. */
    suspend fun getComment(commentId: String): ApiResult<LevelTwoCommentListResponse> =
        commentId.toIntOrNull()?.let { queryLevelTwoCommentList(it) }
            ?: ApiResult.Error(-1, "无效的评论ID")

    /** The replies under one level-one comment (first page): [queryLevelTwoCommentList]. */
    suspend fun queryLevelTwoComments(commentId: Int): ApiResult<LevelTwoCommentListResponse> =
        queryLevelTwoCommentList(commentId)
}
