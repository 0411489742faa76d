/*
 * Backs a topic picker used when publishing. It seeds the selection from saved state, loads a list
 * sorted by the current sort type, runs a cancellable search, and adds or removes selected topics
 * by name. Events enter through onEvent and go to private handlers. Each handler replaces the UI
 * state through setState copies and sends one-off outcomes through setEffect. Network calls run on
 * the IO dispatcher inside viewModelScope, and creating a topic selects it and re-runs the current
 * search.
 */
package com.renlavo.xer.feature.publish

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.renlavo.xer.core.base.BaseViewModel
import com.renlavo.xer.core.network.ApiService
import com.renlavo.xer.data.model.SelectedTopic
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

@HiltViewModel
class TopicSelectionViewModel @Inject constructor(
    private val apiService: ApiService,
    savedStateHandle: SavedStateHandle
) : BaseViewModel<TopicSelectionUiState, TopicSelectionEvent, ViewEffect>(
    TopicSelectionUiState()
) {

    /**
     * Tracks only the latest search coroutine so the next query can cancel it; jobs started by
     * loadTopics and onCreateTopic are not tracked.
     */
    private var searchJob: Job? = null

    init {
        // 初始化已选话题
        val preSelected = savedStateHandle.get<ArrayList<SelectedTopic>>("initial_topics")
        if (!preSelected.isNullOrEmpty()) {
            // toSet collapses pre-selected entries that compare equal, so a duplicated saved topic
            // appears once.
            setState { copy(selectedTopics = preSelected.toSet()) }
        }

        // 加载话题列表
        onEvent(TopicSelectionEvent.LoadTopics)
    }


    override fun onEvent(event: TopicSelectionEvent) {
        when (event) {
            TopicSelectionEvent.LoadTopics -> loadTopics()
            is TopicSelectionEvent.ChangeSortType -> onChangeSortType(event.type)
            is TopicSelectionEvent.Search -> onSearch(event.query)
            TopicSelectionEvent.ClearSearch -> onClearSearch()
            is TopicSelectionEvent.ToggleSelection -> onToggleSelection(event.topicName, event.topicId)
            is TopicSelectionEvent.RemoveSelection -> onRemoveSelection(event.topicName)
            is TopicSelectionEvent.CreateTopic -> onCreateTopic(event.name)
        }
    }

    // -----------------------------------------------------------------------
    // 加载话题列表（按当前排序类型）
    // -----------------------------------------------------------------------
    private fun loadTopics() {
        setState { copy(isLoading = true) }
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    apiService.queryForumTopicInfoList(
                        50,
                        0,
                        type = uiState.value.sortType
                    )
                }
                // A non-200 code or null data only clears the loading flag; the previous hotTopics
                // list is kept.
                if (response.code == 200 && response.data != null) {
                    setState {
                        copy(
                            isLoading = false,
                            hotTopics = response.data.list
                        )
                    }
                } else {
                    setState { copy(isLoading = false) }
                }
            } catch (e: Exception) {
                Timber.e(e, "加载话题列表失败")
                setState { copy(isLoading = false) }
            }
        }
    }

    // 切换排序类型
    private fun onChangeSortType(type: Int) {
        // Returns early when the same sort type is picked again, so reselecting it does not
        // refetch.
        if (type == uiState.value.sortType) return
        setState { copy(sortType = type) }
        loadTopics()
    }

    // -----------------------------------------------------------------------
    // 搜索
    // -----------------------------------------------------------------------
    private fun onSearch(query: String) {
        val trimmed = query.trim()
        // Cancelling first keeps a slower earlier response from overwriting results for the newer
        // query.
        searchJob?.cancel()
        // Search mode and the trimmed query are stored even for blank input; for example "  "
        // gives searchQuery "" and empty results without any request.
        setState { copy(isSearchMode = true, searchQuery = trimmed, isSearching = true) }
        if (trimmed.isBlank()) {
            setState { copy(searchResults = emptyList(), isSearching = false) }
            return
        }
        searchJob = viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    apiService.queryForumTopicInfoList(
                        50,
                        0,
                        search = trimmed
                    )
                }
                if (response.code == 200 && response.data != null) {
                    setState {
                        copy(
                            isSearching = false,
                            searchResults = response.data.list
                        )
                    }
                } else {
                    setState { copy(isSearching = false, searchResults = emptyList()) }
                }
            } catch (e: Exception) {
                // Rethrowing cancellation stops a job cancelled by a newer search from clearing
                // the newer search's results and isSearching flag.
                if (e is CancellationException) throw e
                Timber.e(e, "搜索话题失败")
                setState { copy(isSearching = false, searchResults = emptyList()) }
            }
        }
    }

    private fun onClearSearch() {
        // Leaves search mode and resets the query and results; hotTopics is not reloaded.
        setState { copy(isSearchMode = false, searchQuery = "", searchResults = emptyList()) }
    }

    // -----------------------------------------------------------------------
    // 选择/取消话题
    // -----------------------------------------------------------------------
    private fun onToggleSelection(topicName: String, topicId: Int?) {
        // For example " # travel " becomes "travel"; only one leading '#' is removed.
        val clean = topicName.trim().removePrefix("#").trim()
        if (clean.isBlank()) return
        setState {
            // Matching uses the name only, so toggling a name already selected removes it whatever
            // topicId is passed.
            val existing = selectedTopics.find { it.name == clean }
            if (existing != null) {
                copy(selectedTopics = selectedTopics - existing)
            } else {
                copy(selectedTopics = selectedTopics + SelectedTopic(topicId, clean))
            }
        }
    }

    private fun onRemoveSelection(topicName: String) {
        // Compares the name as given, without the trimming and '#' removal used by
        // onToggleSelection.
        setState { copy(selectedTopics = selectedTopics.filter { it.name != topicName }.toSet()) }
    }

    // -----------------------------------------------------------------------
    // 创建新话题
    // -----------------------------------------------------------------------
    private fun onCreateTopic(name: String) {
        val trimmed = name.trim()
        if (trimmed.isBlank()) return
        // length counts UTF-16 chars, so the 15 limit applies to code units, not visible
        // characters.
        if (trimmed.length > 15) {
            setEffect(ViewEffect.ShowMessage("话题名称不能超过15个字符"))
            return
        }

        setState { copy(isCreatingTopic = true) }
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // Only a thrown exception reaches the failure branch; the call's return value
                    // is not checked.
                    apiService.publishTopic(null, null, trimmed, trimmed, null)
                }

                // 创建后自动选中
                setState { copy(selectedTopics = selectedTopics + SelectedTopic(name = trimmed), isCreatingTopic = false) }
                // Sent after the topic is added to the selection without an id and the creating
                // flag is cleared.
                setEffect(ViewEffect.TopicCreated(trimmed))

                // 搜索模式下刷新搜索结果
                if (uiState.value.isSearchMode) {
                    // Re-running the stored query cancels any pending search and fetches fresh
                    // results that can include the new topic.
                    onSearch(uiState.value.searchQuery)
                }
            } catch (e: Exception) {
                Timber.e(e, "创建话题失败")
                // Only the creating flag is reset; the selection is left unchanged.
                setState { copy(isCreatingTopic = false) }
                setEffect(ViewEffect.ShowMessage("创建话题失败"))
            }
        }
    }
}
