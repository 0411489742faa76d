package unnamed

import com.renlavo.xer.core.network.ApiService
import com.renlavo.xer.core.network.requireData
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Asks the server for the current app version and decides whether to offer it: only a version
 * newer than the installed one, and an optional one only if the user has not skipped it
 * (IgnoredVersionStore). A forced update is always offered.
 */
@Singleton
class AppUpdateRepository @Inject constructor(
    private val apiService: ApiService,
    private val ignoredVersionStore: IgnoredVersionStore,
) {

    /**
     * The update to offer for [currentVersion], or null when there is none. Network and server
     * errors are thrown to the caller.
     */
    suspend fun checkUpdate(currentVersion: String): AppUpdateDialogData? {
        val data = apiService.getAppVersionControl(
            platformType = PLATFORM_TYPE,
            versionNumber = currentVersion,
            versionPlatform = PLATFORM
        ).requireData()
        val control = data.appVersionControl ?: return null
        val latest = control.versionNumber?.trim().orEmpty()
        val downloadUrl = control.download?.trim().orEmpty()
        if (latest.isEmpty() || downloadUrl.isEmpty()) return null
        if (compareVersions(latest, currentVersion) <= 0) return null
        val isForce = control.forceUpdates?.trim() == "1"
        if (!isForce && ignoredVersionStore.ignoredVersion() == latest) return null
        return AppUpdateDialogData(
            versionNumber = latest,
            downloadUrl = downloadUrl,
            descriptionHtml = control.versionUpdateDescription.orEmpty(),
            isForceUpdate = isForce
        )
    }

    /** The skipped optional version is not offered again. */
    suspend fun ignoreVersion(version: String) {
        ignoredVersionStore.setIgnoredVersion(version)
    }

    companion object {
        /** The app's platformType on this backend ("2", as ApiService's other calls send it). */
        private const val PLATFORM_TYPE = "2"
        private const val PLATFORM = "android"

        /**
         * Compares dotted versions part by part as numbers ("1.10.0" > "1.9.3"); a missing part
         * counts as 0 and non-digits are ignored.
         */
        fun compareVersions(left: String, right: String): Int {
            val a = left.split('.').map { part -> part.filter { it.isDigit() }.toIntOrNull() ?: 0 }
            val b = right.split('.').map { part -> part.filter { it.isDigit() }.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(a.size, b.size)) {
                val diff = a.getOrElse(i) { 0 }.compareTo(b.getOrElse(i) { 0 })
                if (diff != 0) return diff
            }
            return 0
        }
    }
}
