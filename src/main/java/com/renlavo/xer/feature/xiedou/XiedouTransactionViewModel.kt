/*
 * Fetches the first page (20 records, offset 0) of pay records, filtered by flow type and
 * whereabouts. The result is published as a UI state, the raw record list and a loading flag. Init
 * starts an unfiltered fetch, and each filter setter refetches while keeping the other stored
 * filter.
 */
package com.renlavo.xer.feature.xiedou

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.renlavo.xer.core.network.ApiService
import com.renlavo.xer.data.model.XiedouPayRecord

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class XiedouTransactionViewModel @Inject constructor(
    private val apiService: ApiService
) : ViewModel() {

    private val _uiState = MutableStateFlow<XiedouRecordsState>(XiedouRecordsState.RecordsLoading)
    val uiState: StateFlow<XiedouRecordsState> = _uiState.asStateFlow()

    private val _records = MutableStateFlow<List<XiedouPayRecord>>(emptyList())
    val records: StateFlow<List<XiedouPayRecord>> = _records.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private var currentFlowType: Int? = null
    private var currentFlowWhereabouts: Int? = null
    private var fetchJob: Job? = null
    /**
     * Incremented once per fetchRecords call. A coroutine writes results or clears isLoading only
     * while the number it captured still equals this field.
     */
    private var fetchGeneration = 0

    init {
        fetchRecords()
    }

    fun fetchRecords(flowType: Int? = null, flowWhereabouts: Int? = null) {
        currentFlowType = flowType
        currentFlowWhereabouts = flowWhereabouts

        fetchJob?.cancel()
        val generation = ++fetchGeneration
        fetchJob = viewModelScope.launch {
            _isLoading.value = true
            _uiState.value = XiedouRecordsState.RecordsLoading
            try {
                val response = apiService.queryXiedouPayRecord(flowType, flowWhereabouts, 20, 0)
                // Drops a response that finishes after a newer fetch began, so older data cannot
                // overwrite newer state. For example, generation 3 returns when the field is
                // already 4.
                if (generation != fetchGeneration) return@launch
                if (response.code == 200 && response.data != null) {
                    // Null records count as empty, which gives the Empty state rather than
                    // Success.
                    val records = response.data.records ?: emptyList()
                    _records.value = records
                    if (records.isEmpty()) {
                        _uiState.value = XiedouRecordsState.Empty
                    } else {
                        _uiState.value = XiedouRecordsState.RecordsSuccess(records)
                    }
                } else {
                    _uiState.value = XiedouRecordsState.RecordsError(response.msg ?: "Unknown error")
                }
            } catch (e: Exception) {
                // Rethrown so that a job cancelled by a newer fetch is not reported as an error.
                if (e is CancellationException) throw e
                _uiState.value = XiedouRecordsState.RecordsError(e.message ?: "Network error")
            } finally {
                // Cleared in finally so isLoading returns to false after success, error and
                // exception alike, unless a newer request has started.
                if (generation == fetchGeneration) _isLoading.value = false
            }
        }
    }

    fun setExpenseTypeFilter(index: Int) {
        // Index 0 clears the filter. Any other index is sent unchanged as the whereabouts code, so
        // 2 sends flowWhereabouts = 2 and keeps the current flowType.
        val flowWhereabouts = if (index == 0) null else index
        fetchRecords(flowType = currentFlowType, flowWhereabouts = flowWhereabouts)
    }

    fun setTransactionTypeFilter(index: Int) {
        // Uses the same mapping for flowType and keeps the current whereabouts filter.
        val flowType = if (index == 0) null else index
        fetchRecords(flowType = flowType, flowWhereabouts = currentFlowWhereabouts)
    }
}
