package com.renlavo.xer.core.network

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor

/**
 * The app's API hosts, and the one setting that points them elsewhere.
 *
 * The system property [PROPERTY] (`xer.api.base`, e.g. `http://127.0.0.1:8080/`), read when the network
 * module is built at start, sends every API call — the Retrofit base URL and the absolute agent/share URLs
 * on [AGENT_HOST] — to that server (the stand-in in stubs/xerstub). Unset, the app uses its own hosts.
 */
object ApiHosts {

    const val PROPERTY = "xer.api.base"

    /** The API host: Retrofit's base URL, and the host AuthInterceptor sends the login token to. */
    const val API_BASE_URL = "https://main.backend.example/"

    /** The host of the agent and share calls, which ApiService reaches by absolute URL. */
    const val AGENT_HOST = "api.backend.example"

    /** The configured server's base URL (ending in "/"), or null when the setting is unset. */
    fun override(): String? = System.getProperty(PROPERTY)
        ?.trim()
        ?.takeIf { it.isNotEmpty() }
        ?.let { if (it.endsWith("/")) it else "$it/" }

    /** The base URL the app's API calls go to. */
    fun baseUrl(): String = override() ?: API_BASE_URL

    /**
     * With the setting on, moves requests for the app's own API hosts (the base URL's host and
     * [AGENT_HOST]) to the configured server, keeping path and query; null when the setting is unset.
     */
    fun redirectInterceptor(): Interceptor? {
        val target = override()?.toHttpUrlOrNull() ?: return null
        val ownHosts = setOfNotNull(API_BASE_URL.toHttpUrlOrNull()?.host, AGENT_HOST)
        return Interceptor { chain ->
            val request = chain.request()
            if (request.url.host !in ownHosts) return@Interceptor chain.proceed(request)
            val url = request.url.newBuilder()
                .scheme(target.scheme)
                .host(target.host)
                .port(target.port)
                .build()
            chain.proceed(request.newBuilder().url(url).build())
        }
    }
}
