/*
 * Exposes two notification toggles from PrivacySettingsStore as StateFlows and writes changes back
 * through the store. Each flow reads false until the store emits. It stays active for five seconds
 * after the last collector leaves, so a brief resubscription does not restart it. Updates run in
 * viewModelScope, so the UI changes only when the store's flow emits the new value.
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
class NotificationSettingsViewModel @Inject constructor(
    private val settingsStore: PrivacySettingsStore
) : ViewModel() {

    val newMessageNotification: StateFlow<Boolean> =
        settingsStore.newMessageNotificationFlow
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val inAppBannerNotification: StateFlow<Boolean> =
        settingsStore.inAppBannerFlow
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    fun updateNewMessageNotification(enabled: Boolean) {
        viewModelScope.launch {
            settingsStore.setNewMessageNotificationEnabled(enabled)
        }
    }

    fun updateInAppBannerNotification(enabled: Boolean) {
        viewModelScope.launch {
            settingsStore.setInAppBannerEnabled(enabled)
        }
    }
}
