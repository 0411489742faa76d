/*
 * Static entry points that build the network objects in dependency order. The Context-backed Cache
 * and the LoggingInterceptor go into provideOkHttpClient together with an AuthInterceptor. That
 * client goes into provideRetrofit, and the Retrofit instance goes into provideApiService. The
 * objects hold no state of their own.
 */
package com.renlavo.xer.core.network

import android.content.Context
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/*
 * The @Provides factories that XerHiltComponents calls for NetworkModule's bindings: each static
 * provideX delegates to NetworkModule (what Dagger generates as NetworkModule_ProvideXFactory).
 */

object NetworkModule_ProvideCacheFactory {
    @JvmStatic
    fun provideCache(context: Context): Cache = NetworkModule.provideCache(context)
}

object NetworkModule_ProvideOkHttpClientFactory {
    @JvmStatic
    fun provideOkHttpClient(
        loggingInterceptor: LoggingInterceptor,
        authInterceptor: AuthInterceptor,
        cache: Cache,
    ): OkHttpClient = NetworkModule.provideOkHttpClient(loggingInterceptor, authInterceptor, cache)
}

object NetworkModule_ProvideLoggingInterceptorFactory {
    @JvmStatic
    fun provideLoggingInterceptor(): LoggingInterceptor = NetworkModule.provideLoggingInterceptor()
}

object NetworkModule_ProvideRetrofitFactory {
    @JvmStatic
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit = NetworkModule.provideRetrofit(okHttpClient)
}

object NetworkModule_ProvideApiServiceFactory {
    @JvmStatic
    fun provideApiService(retrofit: Retrofit): ApiService = NetworkModule.provideApiService(retrofit)
}
