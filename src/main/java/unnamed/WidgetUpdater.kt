package unnamed

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent

/**
 * Refreshes the app's home-screen widgets: asks each of the app's widget providers that has
 * widgets placed to update them.
 */
object WidgetUpdater {

    /** Called once at app start: brings placed widgets up to date. */
    fun start(context: Context) {
        updateAll(context)
    }

    fun updateAll(context: Context) {
        val manager: AppWidgetManager = AppWidgetManager.getInstance(context) ?: return
        manager.installedProviders
            .filter { it.provider.packageName == context.packageName }
            .forEach { info ->
                val ids = manager.getAppWidgetIds(info.provider)
                if (ids.isNotEmpty()) {
                    context.sendBroadcast(
                        Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                            .setComponent(info.provider)
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                    )
                }
            }
    }
}
