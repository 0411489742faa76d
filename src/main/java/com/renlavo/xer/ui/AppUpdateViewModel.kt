/*
 * Checks for a newer app version, keeps the update dialog's state in uiState, downloads the
 * package to the cache and opens the system installer. checkForUpdate fills dialogData and sets
 * PROMPT. startUpdate then moves the state through DOWNLOADING, with progress, to DOWNLOADED, or
 * to FAILED with a toast. dismissUpdate clears the dialog, but only for optional updates. checkJob
 * and downloadJob allow one check and one download at a time, and both run in viewModelScope.
 */
package com.renlavo.xer.ui

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import unnamed.AppUpdateRepository
import unnamed.AppUpdateUiState
import unnamed.UpdateState

/**
 * The app update check (MainScreen runs it on every resume), the prompt, the skip of an optional
 * version, and the download of the new package with its progress, then the installer.
 */
@HiltViewModel
class AppUpdateViewModel @Inject constructor(
    private val appUpdateRepository: AppUpdateRepository,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AppUpdateUiState())
    val uiState: StateFlow<AppUpdateUiState> = _uiState.asStateFlow()

    /**
     * tryEmit never suspends and succeeds while this buffer of 4 has room; nothing is replayed, so
     * a message emitted with no collector is lost.
     */
    private val _toastEvents = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val toastEvents: SharedFlow<String> = _toastEvents.asSharedFlow()

    /**
     * Kept only so a later call can see whether the earlier check or download is still active.
     */
    private var checkJob: Job? = null
    private var downloadJob: Job? = null

    fun checkForUpdate() {
        // One check at a time, and none while a dialog is already up.
        if (checkJob?.isActive == true || _uiState.value.dialogData != null) return
        checkJob = viewModelScope.launch {
            try {
                val update = appUpdateRepository.checkUpdate(currentVersionName())
                // A null result means there is nothing to offer; a non-null one replaces the whole
                // state with a fresh PROMPT state.
                if (update != null) {
                    _uiState.value = AppUpdateUiState(dialogData = update, state = UpdateState.PROMPT)
                }
            } catch (e: Exception) {
                // A failed check stays silent; the next resume checks again.
                Timber.w(e, "App update check failed")
            }
        }
    }

    /** "Skip": the optional version is remembered and not offered again. */
    fun dismissUpdate() {
        val dialog = _uiState.value.dialogData ?: return
        // A forced update cannot be skipped, so the dialog stays and no version is remembered.
        if (dialog.isForceUpdate) return
        // The dialog closes at once, before the ignore call runs, so the UI does not wait for the
        // repository.
        _uiState.value = AppUpdateUiState()
        viewModelScope.launch { appUpdateRepository.ignoreVersion(dialog.versionNumber) }
    }

    /** "Update" (or retry after a failure): downloads the package, then opens the installer. */
    fun startUpdate() {
        val dialog = _uiState.value.dialogData ?: return
        if (downloadJob?.isActive == true) return
        // Progress goes back to 0 so that a retry after FAILED starts the bar from the beginning.
        _uiState.update { it.copy(state = UpdateState.DOWNLOADING, progress = 0) }
        downloadJob = viewModelScope.launch {
            try {
                val apk = withContext(Dispatchers.IO) { download(dialog.downloadUrl, dialog.versionNumber) }
                _uiState.update { it.copy(state = UpdateState.DOWNLOADED, progress = 100) }
                // install catches its own errors, so a failed install never reaches FAILED; the
                // state stays DOWNLOADED and a toast is shown instead.
                install(apk)
                // An optional update's dialog closes once the installer is up; a forced one stays.
                if (!dialog.isForceUpdate) _uiState.value = AppUpdateUiState()
            } catch (e: Exception) {
                Timber.w(e, "App update download failed")
                _uiState.update { it.copy(state = UpdateState.FAILED) }
                _toastEvents.tryEmit("下载失败，请重试")
            }
        }
    }

    private fun download(url: String, version: String): File {
        val dir = File(context.cacheDir, "update").apply { mkdirs() }
        // The name carries the version, so fetching the same version again overwrites the file;
        // version 1.2.0 gives cache/update/xer-1.2.0.apk.
        val target = File(dir, "xer-$version.apk")
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            // A status such as 404 becomes an exception, which startUpdate turns into FAILED.
            if (connection.responseCode !in 200..299) {
                throw IllegalStateException("HTTP ${connection.responseCode}")
            }
            // This is -1 when the server sends no length; progress then stays at 0 until the
            // DOWNLOADED step sets 100.
            val total = connection.contentLengthLong
            connection.inputStream.use { input ->
                target.outputStream().use { output ->
                    val buffer = ByteArray(16 * 1024)
                    var done = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        if (total > 0) {
                            // The value stays a Long until the division, so done*100 cannot
                            // overflow an Int; 5 242 880 of 20 971 520 bytes gives 25.
                            val percent = (done * 100 / total).toInt()
                            _uiState.update { it.copy(progress = percent) }
                        }
                    }
                }
            }
        } finally {
            // This runs on every path, so the connection is released even when the status check
            // throws.
            connection.disconnect()
        }
        return target
    }

    private fun install(apk: File) {
        try {
            // The authority must match a FileProvider whose paths cover cache/update, or
            // getUriForFile throws and the catch below shows a toast.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", apk)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // The read grant lets the installer open the content URI; NEW_TASK is required
                // because startActivity is called on the application context.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Timber.w(e, "Cannot open the installer")
            _toastEvents.tryEmit("无法打开安装程序")
        }
    }

    private fun currentVersionName(): String =
        try {
            // versionName may be null, so both orEmpty and the catch fall back to an empty name,
            // which is then passed to checkUpdate.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        } catch (e: Exception) {
            ""
        }
}
