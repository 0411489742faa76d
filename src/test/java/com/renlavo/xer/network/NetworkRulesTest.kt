package com.renlavo.xer.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.renlavo.xer.core.network.ApiException
import com.renlavo.xer.core.network.ApiHosts
import com.renlavo.xer.core.network.AuthEventBus
import com.renlavo.xer.core.network.AuthInterceptor
import com.renlavo.xer.core.network.LoggingInterceptor
import com.renlavo.xer.core.network.NetworkModule
import com.renlavo.xer.core.network.requireData
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.TokenStore
import xerstub.XerStubServer

/**
 * The rules the token and the not-logged-in event rest on, with the network classes built as
 * XerHiltComponents builds them (NetworkModule) and xer.api.base pointing at the stub server:
 * - AuthInterceptor puts the token only on requests to the API host (its host, any port), never on another
 *   host, and not on No-Auth calls (whose marker header it strips);
 * - LoggingInterceptor hands a binary body on byte for byte;
 * - requireData raises the not-logged-in event for 303 only (a stale token included), not for other refusals.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkRulesTest {

    @Test
    fun tokenGoesOnlyToApiHost_eventOnlyFor303() = runBlocking {
        System.setProperty(ApiHosts.PROPERTY, XerStubServer.start())
        val context = ApplicationProvider.getApplicationContext<Context>()
        val tokenStore = TokenStore(context)
        tokenStore.saveToken("stale-token")
        val client = NetworkModule.provideOkHttpClient(
            LoggingInterceptor(), AuthInterceptor(tokenStore), NetworkModule.provideCache(context),
        )

        // A local server that records the headers it receives; 127.0.0.1 is the API host's host, localhost is not.
        val seen = Collections.synchronizedList(ArrayList<Map<String, String?>>())
        val echo = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        echo.createContext("/") { ex ->
            seen += mapOf("userToken" to ex.requestHeaders.getFirst("userToken"), "No-Auth" to ex.requestHeaders.getFirst("No-Auth"))
            ex.sendResponseHeaders(200, -1); ex.close()
        }
        // A binary body (not valid UTF-8) for the logging interceptor to pass on unchanged.
        val png = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0xFF.toByte(), 0xFE.toByte(), 0x00, 0xC3.toByte())
        echo.createContext("/image.png") { ex ->
            ex.responseHeaders.add("Content-Type", "image/png")
            ex.sendResponseHeaders(200, png.size.toLong()); ex.responseBody.write(png); ex.close()
        }
        echo.start()
        val port = echo.address.port
        fun get(url: String, noAuth: Boolean = false) = client.newCall(
            Request.Builder().url(url).apply { if (noAuth) header("No-Auth", "true") }.build()
        ).execute().close()
        try {
            val image = client.newCall(Request.Builder().url("http://127.0.0.1:$port/image.png").build()).execute()
            assertArrayEquals(png, image.body!!.bytes())
            get("http://127.0.0.1:$port/a")
            get("http://localhost:$port/b")
            get("http://127.0.0.1:$port/c", noAuth = true)
        } finally {
            echo.stop(0)
        }
        assertEquals("stale-token", seen[0]["userToken"])
        assertNull(seen[1]["userToken"])
        assertNull(seen[2]["userToken"])
        assertNull(seen[2]["No-Auth"])

        val api = NetworkModule.provideApiService(NetworkModule.provideRetrofit(client))
        val events = Collections.synchronizedList(ArrayList<AuthEventBus.AuthEvent>())
        val listener = CoroutineScope(Dispatchers.Unconfined)
        listener.launch { AuthEventBus.events.collect { events += it } }

        // Another refusal (unknown adCode: 404) is an ApiException without the event.
        val notFound = runCatching { api.getCurrentWeather("999999").requireData() }.exceptionOrNull()
        assertEquals(404, (notFound as ApiException).code)
        assertTrue(events.isEmpty())

        // A token the server does not know (stale) is not logged in: 303 -> the event.
        val refused = runCatching { api.getUserInfo().requireData() }.exceptionOrNull()
        assertEquals(303, (refused as ApiException).code)
        listener.cancel()
        assertEquals(listOf(AuthEventBus.AuthEvent.NotLoggedIn), events.toList())
    }
}
