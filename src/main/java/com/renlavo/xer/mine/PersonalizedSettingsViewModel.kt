/*
 * Mirrors the store's personalized-recommendation flag as a StateFlow that starts at false and
 * stays shared for five seconds after the last collector leaves. Writes go to the store in
 * viewModelScope, and the flow picks up the new value once the store emits it.
 */
package com.renlavo.xer.mine

import kotlinx.coroutines.flow.StateFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import unnamed.PrivacySettingsStore
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class PersonalizedSettingsViewModel @Inject constructor(
    private val settingsStore: PrivacySettingsStore
) : ViewModel() {

    val personalizedRecommendation: StateFlow<Boolean> =
        settingsStore.personalizedRecommendationFlow
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    fun updatePersonalizedRecommendation(enabled: Boolean) {
        viewModelScope.launch {
            settingsStore.setPersonalizedRecommendationEnabled(enabled)
        }
    }
}
