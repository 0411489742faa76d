package com.renlavo.xer.core.network

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 网络模块 Hilt 提供者
 *
 * 提供全局单例 OkHttpClient（配置了拦截器和超时）以及 ApiService 实例。
 * 日志拦截器内部直接调用 Timber，无需外部注入。
 * AuthInterceptor 由 Hilt 自动注入。
 */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Provides
    @Singleton
    fun provideCache(@ApplicationContext context: Context): Cache {
        val cacheDir = File(context.cacheDir, "http_cache")
        // 50 MB (52,428,800 bytes) kept under the app cache directory.
        return Cache(cacheDir, 50L * 1024 * 1024)
    }

    /**
     * Application interceptors run in the order they are added, so auth runs before logging.
     * LoggingInterceptor therefore sees the headers AuthInterceptor added, with Authorization
     * redacted.
     */
    @Singleton
    @Provides
    fun provideOkHttpClient(
        loggingInterceptor: LoggingInterceptor,
        authInterceptor: AuthInterceptor,
        cache: Cache,
    ): OkHttpClient = OkHttpClient.Builder()
        .cache(cache)
        // With the xer.api.base setting, calls to the app's own API hosts go to that server (ApiHosts);
        // it runs first, so AuthInterceptor sees the host the request really goes to.
        .apply { ApiHosts.redirectInterceptor()?.let { addInterceptor(it) } }
        // AuthInterceptor 在 LoggingInterceptor 之前添加
        .addInterceptor(authInterceptor)
        .addInterceptor(loggingInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(300, TimeUnit.SECONDS)
        .build()

    @Provides
    @Singleton
    fun provideLoggingInterceptor(): LoggingInterceptor = LoggingInterceptor()

    /**
     * Retrofit requires the base URL to end with "/" so relative endpoint paths resolve under it.
     */
    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(ApiHosts.baseUrl())
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)
}
