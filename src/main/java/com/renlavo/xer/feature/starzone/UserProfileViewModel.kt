/*
 * Holds the profile screen's state for the user whose id comes from the saved state, publishing it
 * as a single UserProfileState flow. Construction starts a profile load, the first notes page and
 * a watch on the shared follow flags. An id of zero or below instead sets an error state and
 * starts none of these. Notes are paged by a counter of pages fetched, and a job handle lets a
 * refresh drop a page load that is still running. Follow toggles go to the API and, on success,
 * are also written to the shared flag store.
 */
package com.renlavo.xer.feature.starzone

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlavo.xer.core.network.ApiService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import timber.log.Timber
import unnamed.FlagStateStore
import unnamed.ForumRepository
import unnamed.UserProfileState
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.CancellationException

@HiltViewModel
class UserProfileViewModel @Inject constructor(
    private val apiService: ApiService,
    private val repository: ForumRepository,
    private val followStateManager: FlagStateStore,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * A missing key yields 0, which init treats as invalid and answers with an error state instead
     * of loading.
     */
    private val userId: Int = savedStateHandle["userId"] ?: 0

    private val _uiState = MutableStateFlow(UserProfileState())
    val uiState: StateFlow<UserProfileState> = _uiState.asStateFlow()

    /**
     * Count of pages appended so far; it advances only after a successful page, so a failed load
     * asks for the same page next time.
     */
    private var notesPage = 0
    private val pageSize = 10
    /**
     * Handle of the latest notes load, kept so a refresh can cancel it before resetting the list.
     */
    private var notesJob: Job? = null

    init {
        if (userId > 0) {
            loadUserProfile()
            loadUserNotes()
            // A follow changed on another screen (the note detail above this one) shows here too.
            viewModelScope.launch {
                // Only the entry keyed by this user's id matters; a missing key leaves isFollowing
                // as the profile load set it.
                followStateManager.flags.collect { flags ->
                    flags[userId.toString()]?.let { _uiState.value = _uiState.value.copy(isFollowing = it) }
                }
            }
        } else {
            _uiState.value = UserProfileState(
                isLoading = false,
                errorMessage = "无效的用户ID"
            )
        }
    }

    private fun loadUserProfile() {
        viewModelScope.launch {
            // Clearing the error here lets a reload replace an earlier failure message.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            try {
                val response = apiService.queryForumUserInfoByUserId(userId.toString())
                Timber.d("User profile response: $response")

                if (response.code == 200 && response.data != null) {
                    val data = response.data
                    // Following is inferred from a non-empty fans list; a null userMap or null
                    // fans counts as not following.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        userMap = data.userMap,
                        userInterests = data.userInterestList ?: emptyList(),
                        isCurrentUser = data.currentUser == 1,
                        userFansId = data.userFansId,
                        isFollowing = data.userMap?.fans?.isNotEmpty() ?: false
                    )
                } else {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = response.msg ?: "加载失败"
                    )
                }
            } catch (e: Exception) {
                // Any exception ends loading and shows its message, or a fixed fallback when it
                // has none.
                Timber.e(e, "Error loading profile")
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = e.message ?: "网络错误"
                )
            }
        }
    }

    fun loadUserNotes(refresh: Boolean = false) {
        // A refresh cancels the running page load and resets paging. isLoadingNotes is cleared
        // too, because a cancelled job skips its own reset and would otherwise block the guard
        // below.
        if (refresh) {
            notesJob?.cancel()
            notesPage = 0
            _uiState.value = _uiState.value.copy(notes = emptyList(), isEndReached = false, isLoadingNotes = false)
        }

        // Returns early while a page is in flight or after the last page, so repeated calls don't
        // fetch the same page twice.
        if (_uiState.value.isLoadingNotes || _uiState.value.isEndReached) return

        notesJob = viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoadingNotes = true)
            try {
                // Offset is pages already loaded times the page size, e.g. notesPage 2 gives
                // startRow 20.
                val startRow = notesPage * pageSize
                val response = apiService.queryUserNoteInfoList(
                    pageSize.toString(),
                    startRow.toString(),
                    userId.toString()
                )

                if (response.code == 200 && response.data != null) {
                    val list = response.data.list?.filterNotNull() ?: emptyList()
                    // A short page marks the end: 7 items against a page size of 10 sets
                    // isEndReached, while exactly 10 leaves room for another request.
                    _uiState.value = _uiState.value.copy(
                        notes = _uiState.value.notes + list,
                        isLoadingNotes = false,
                        isEndReached = list.isEmpty() || list.size < pageSize
                    )
                    notesPage++
                } else {
                    // A non-200 code or null data just stops loading, leaving the page counter and
                    // list unchanged.
                    _uiState.value = _uiState.value.copy(isLoadingNotes = false)
                }
            } catch (e: Exception) {
                // Cancellation from a refresh is rethrown so the stale job writes no state.
                if (e is CancellationException) throw e
                Timber.e(e, "Error loading notes")
                _uiState.value = _uiState.value.copy(isLoadingNotes = false)
            }
        }
    }

    fun refresh() {
        // Each call launches its own coroutine, so the profile and the first notes page reload
        // concurrently.
        loadUserProfile()
        loadUserNotes(refresh = true)
    }

    fun toggleFollow() {
        val currentState = _uiState.value
        // Ignored while the profile is still loading or an earlier toggle has not finished.
        if (currentState.isLoading || currentState.isFollowLoading) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isFollowLoading = true)
            try {
                // The request type comes from the snapshot taken before launching: "2" when
                // currently following, "1" otherwise.
                val newType = if (currentState.isFollowing) "2" else "1"
                val response = apiService.interestForumTopic(newType, userId.toString())
                if (response.code == 200) {
                    // The new value flips the snapshot rather than reading anything from the
                    // response.
                    val isFollowing = !currentState.isFollowing
                    _uiState.value = _uiState.value.copy(
                        isFollowing = isFollowing,
                        isFollowLoading = false
                    )
                    // Writing to the shared store lets other observers of these flags pick up the
                    // change.
                    followStateManager.setFlag(userId.toString(), isFollowing)
                } else {
                    _uiState.value = _uiState.value.copy(isFollowLoading = false)
                }
            } catch (e: Exception) {
                Timber.e(e, "Error toggling follow")
                _uiState.value = _uiState.value.copy(isFollowLoading = false)
            }
        }
    }
}
