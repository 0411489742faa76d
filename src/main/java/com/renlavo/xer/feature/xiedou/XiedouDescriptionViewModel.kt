/*
 * Loads the blind-box configuration for a given type through ApiService and exposes the result as
 * a StateFlow of Loading, Success or Error. Each fetchDescription call launches a coroutine in
 * viewModelScope and resets the state to Loading before the request, so retries show loading
 * again.
 */
package com.renlavo.xer.feature.xiedou

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.renlavo.xer.core.network.ApiService

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class XiedouDescriptionViewModel @Inject constructor(
    private val apiService: ApiService
) : ViewModel() {

    private val _uiState = MutableStateFlow<XiedouDescriptionState>(XiedouDescriptionState.Loading)
    val uiState: StateFlow<XiedouDescriptionState> = _uiState.asStateFlow()

    /**
     * The type defaults to 5 when the caller passes none.
     */
    fun fetchDescription(type: Int = 5) {
        viewModelScope.launch {
            _uiState.value = XiedouDescriptionState.Loading
            try {
                val response = apiService.listBlindboxConfig(type)
                // Success needs both code 200 and non-null data, so a 200 with null data becomes
                // Error, using the server message or "Unknown error".
                if (response.code == 200 && response.data != null) {
                    _uiState.value = XiedouDescriptionState.Success(response.data)
                } else {
                    _uiState.value = XiedouDescriptionState.Error(response.msg ?: "Unknown error")
                }
            } catch (e: Exception) {
                _uiState.value = XiedouDescriptionState.Error(e.message ?: "Network error")
            }
        }
    }
}
