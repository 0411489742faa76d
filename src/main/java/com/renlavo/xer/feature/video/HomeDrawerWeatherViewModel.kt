/*
 * Holds the home drawer's weather and partner-message state in one StateFlow that the UI observes.
 * Creating the view model starts a weather fetch. Weather and partner messages each load in their
 * own viewModelScope coroutine. Each writes back by copying the current state, so one update
 * leaves the other's fields in place. Partner messages are narrowed to types 1 and 2 and put
 * newest first.
 */
package com.renlavo.xer.feature.video

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlavo.xer.core.network.ApiService
import com.renlavo.xer.core.network.requireData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber
import unnamed.HomeDrawerWeatherUiState
import unnamed.WeatherResult
import unnamed.WeatherUseCase

@HiltViewModel
class HomeDrawerWeatherViewModel @Inject constructor(
    private val getCurrentWeatherUseCase: WeatherUseCase,
    private val apiService: ApiService
) : ViewModel() {

    private val _uiState = MutableStateFlow(HomeDrawerWeatherUiState())
    val uiState: StateFlow<HomeDrawerWeatherUiState> = _uiState.asStateFlow()
    /**
     * Stops overlapping partner-message requests. It is set before launching and cleared in
     * finally, so a failed request does not leave it set.
     */
    private var isRefreshingPartnerMessages = false

    init {
        refreshWeather()
    }

    fun clearPartnerMessages() {
        _uiState.value = _uiState.value.copy(partnerMessages = emptyList())
    }

    fun refreshPartnerMessages() {
        if (isRefreshingPartnerMessages) return
        isRefreshingPartnerMessages = true
        viewModelScope.launch {
            try {
                val partnerMessages = apiService.getPartnerMessage()
                    .requireData()
                    .filter { it.messageType == 1 || it.messageType == 2 }
                    .sortedWith(PartnerMessageTimeComparator())
                _uiState.value = _uiState.value.copy(partnerMessages = partnerMessages)
                Timber.d("PartnerMessage data: $partnerMessages")
            } catch (e: Exception) {
                // Any exception from the request or from requireData empties the list instead of
                // keeping messages from an earlier load.
                _uiState.value = _uiState.value.copy(partnerMessages = emptyList())
                Timber.e(e, "PartnerMessage fetch failed")
            } finally {
                isRefreshingPartnerMessages = false
            }
        }
    }

    fun refreshWeather(forceRefresh: Boolean = false) {
        // While a fetch is loading, further calls return at once, so a forceRefresh request made
        // during loading is dropped rather than queued.
        if (_uiState.value.isLoading) return
        viewModelScope.launch {
            // Clears the previous error as the new fetch starts. It stays null on success and is
            // replaced on failure.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            when (val result = getCurrentWeatherUseCase.fetchWeather(forceRefresh = forceRefresh)) {
                is WeatherResult.Success -> {
                    val weather = result.data
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        city = weather.city,
                        weatherText = weather.weatherText,
                        temperatureC = weather.temperatureC,
                        isStale = weather.isStale,
                        error = null
                    )
                }
                is WeatherResult.Error -> {
                    // A failure keeps the last city, text, temperature and stale flag, and changes
                    // only isLoading and error.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = result.message
                    )
                }
            }
        }
    }
}
