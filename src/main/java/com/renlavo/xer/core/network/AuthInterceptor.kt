/*
 * Adds the userToken header to OkHttp requests for the base URL host or the test host. Requests
 * marked No-Auth skip the token, and a missing, blank or failed token sends the request unchanged.
 */
package com.renlavo.xer.core.network

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response
import unnamed.TokenStore

/**
 * 认证拦截器
 *
 * 1. 只给 [TOKEN_HOSTS] 中的 Host 注入 userToken
 * 2. Token 先读缓存，缓存没有时再同步加载
 * 3. request 携带 No-Auth 指示头 → 剥除该头，不注入 Token
 */
@Singleton
class AuthInterceptor @Inject constructor(
    private val tokenStore: TokenStore,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // No-Auth 指示头：剥除后不注入 Token
        if (originalRequest.header("No-Auth") != null) {
            // The marker is stripped so it never reaches the server.
            return chain.proceed(originalRequest.newBuilder().removeHeader("No-Auth").build())
        }

        // 判断 Host 是否可信：仅对白名单域名注入 userToken
        val isTrustedHost = TOKEN_HOSTS.any { it == originalRequest.url.host }

        val token = try {
            // When nothing is cached, runBlocking holds this OkHttp thread until loadToken
            // returns.
            tokenStore.cachedToken() ?: runBlocking { tokenStore.loadToken() }
        } catch (e: Exception) {
            null
        }

        // 没有 Token 或不可信域名，不注入
        if (!isTrustedHost || token.isNullOrBlank()) {
            return chain.proceed(originalRequest)
        }

        val request = originalRequest.newBuilder()
            .header("userToken", token)
            .build()

        return chain.proceed(request)
    }

    companion object {
        /**
         * Built once; unparsable URLs are dropped, and distinct removes the duplicate when both
         * share a host.
         */
        private val TOKEN_HOSTS = listOfNotNull(
            ApiHosts.baseUrl().toHttpUrlOrNull()?.host,
            "https://test.backend.example".toHttpUrlOrNull()?.host,
        ).distinct()
    }
}
