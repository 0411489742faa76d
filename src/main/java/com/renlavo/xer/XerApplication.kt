/*
 * Sets up the app process and supplies Coil's image loader. onCreate injects the application from
 * the component that componentManager builds on first use. It then plants the log tree and enables
 * WebView debugging only for debuggable builds. Next it starts WidgetUpdater, registers
 * WebNotifyBridgeRegistry and begins X5 kernel setup, which finishes later through callbacks.
 * onViewInitFinished sets the shared x5Ready flag and then calls
 * WebNotifyBridgeRegistry.onX5Ready, so registration always comes first. newImageLoader pairs a
 * decoder chosen by API level with size-bounded memory and disk caches.
 */
package com.renlavo.xer

import android.app.Application
import android.content.pm.ApplicationInfo
import android.os.Build
import android.util.Log
import android.webkit.WebView
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener
import dagger.hilt.android.HiltAndroidApp
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.android.internal.managers.ComponentSupplier
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.internal.GeneratedComponentManagerHolder
import timber.log.Timber
import unnamed.HiltSingletonComponent
import unnamed.WebNotifyBridgeRegistry
import unnamed.WidgetUpdater

@HiltAndroidApp
class XerApplication : Application(), ImageLoaderFactory, GeneratedComponentManagerHolder {

    /**
     * Holds the app's component (XerHiltComponents), built on first use from the application
     * context; activities reach it through hilt-android's component managers.
     */
    private val componentManager = ApplicationComponentManager(ComponentSupplier {
        XerHiltComponents.builder()
            .applicationContextModule(ApplicationContextModule(this))
            .build()
    })

    override fun componentManager(): ApplicationComponentManager = componentManager

    /**
     * Delegates to the manager, so the cast in onCreate relies on the supplier's component
     * implementing HiltSingletonComponent; otherwise it throws ClassCastException.
     */
    override fun generatedComponent(): Any = componentManager.generatedComponent()

    companion object {
        /** X5 内核是否已就绪。onViewInitFinished 后置 true。 */
        @Volatile
        var x5Ready: Boolean = false
    }

    override fun onCreate() {
        (generatedComponent() as HiltSingletonComponent).injectXerApplication(this)
        super.onCreate()
        Timber.plant(ReleaseLogTree())
        // FLAG_DEBUGGABLE is one bit of flags, so it is masked rather than compared; builds
        // without it keep WebView debugging off.
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        Log.e("ReleaseProbe", "app start buildType=release releaseLogs=true baseUrl=https://main.backend.example/")
        Timber.i("app start buildType=%s releaseLogs=%s baseUrl=%s", "release", true, "https://main.backend.example/")
        WidgetUpdater.start(this)
        WebNotifyBridgeRegistry.register(this)
        initX5()
    }

    private fun initX5() {
        val params: MutableMap<String, Any> = HashMap()
        params["use_speedy_classloader"] = true
        params["use_dexloader_service"] = true
        params["use_private_classloader"] = true
        // These settings are applied before initX5Environment is called below.
        QbSdk.initTbsSettings(params)

        // 监听内核下载与安装结果（静默下载，用户无感知）
        QbSdk.setTbsListener(object : TbsListener {
            override fun onDownloadFinish(i: Int) {
                Timber.d("onDownloadFinish: %d", i)
            }

            override fun onInstallFinish(i: Int) {
                Timber.d("onInstallFinish: %d", i)
            }

            override fun onDownloadProgress(i: Int) {
                // 静默下载，不显示进度
            }
        })

        // 允许在非 WiFi 网络下下载 X5 内核
        QbSdk.setDownloadWithoutWifi(true)

        // 初始化 X5 内核
        QbSdk.initX5Environment(this, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {
                Timber.d("X5 内核初始化完成")
            }

            override fun onViewInitFinished(success: Boolean) {
                Timber.d("X5 内核初始化 %s", if (success) "成功" else "失败，将使用系统 WebView")
                // Set on both outcomes, so x5Ready means setup has ended, not that X5 is in use;
                // @Volatile lets other threads see the write.
                x5Ready = true
                // Called after the flag is set, so the registry already sees x5Ready as true.
                WebNotifyBridgeRegistry.onX5Ready()
            }
        })

    }

    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(this)
            .components {
                // ImageDecoderDecoder uses the platform ImageDecoder added in API 28; older
                // devices fall back to GifDecoder.
                if (Build.VERSION.SDK_INT >= 28) {
                    add(ImageDecoderDecoder.Factory())
                } else {
                    add(GifDecoder.Factory())
                }
            }
            .memoryCache { createMemoryCache(this) }
            .diskCache { createDiskCache(this) }
            .crossfade(false)
            .respectCacheHeaders(false)
            .build()
    }

    private fun createMemoryCache(application: XerApplication): MemoryCache {
        // Capped at a quarter of the memory Coil measures as available to the app.
        return MemoryCache.Builder(application).maxSizePercent(0.25).build()
    }

    private fun createDiskCache(application: XerApplication): DiskCache {
        return DiskCache.Builder()
            .directory(application.cacheDir.resolve("image_cache"))
            .maxSizePercent(0.05)
            .build()
    }
}
