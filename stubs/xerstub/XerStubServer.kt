package xerstub

/*
 * XerStubServer — a STAND-IN for the Xer app's backend, not the product's server.
 *
 * The app talks to one HTTP API (core/network/ApiService.kt: Retrofit + Gson, answers wrapped in BaseResponse
 * {code, msg, data}) and to a few absolute-URL agent/share endpoints on a second host. Neither can be had here,
 * so this small server replaces both for runs and tests: it listens on 127.0.0.1 on a free port, keeps all
 * state in memory for the run (SMS codes, users and tokens, notes, likes, collects, follows, comments, topics,
 * interests, beans and orders, uploads, ...) and starts from the seed data in seed.json beside this file.
 *
 * Use:  val base = XerStubServer.start()            // "http://127.0.0.1:<port>/"
 *       System.setProperty("xer.api.base", base)     // the app's one setting (core/network/ApiHosts.kt)
 *       XerStubServer.lastCode("13800000000")        // the SMS code last issued to a phone, as a person reads it
 *       XerStubServer.stop()
 * or run main() (prints the base URL and serves until killed). GET /stub/sms?phone=... answers the code too.
 * The endpoint list is in XerStubApi.kt.
 */

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.Deflater

object XerStubServer {

    /** The system property the app reads at start to use this server (see core/network/ApiHosts.kt). */
    const val API_BASE_PROPERTY = "xer.api.base"

    /** Optional path of the seed file; by default stubs/xerstub/seed.json is looked up from the working directory. */
    const val SEED_PROPERTY = "xer.stub.seed"

    private var server: HttpServer? = null
    private var api: XerStubApi? = null

    /** The server's base URL ("http://127.0.0.1:<port>/"), or null when it is not running. */
    @JvmStatic
    val baseUrl: String?
        get() = server?.let { "http://127.0.0.1:${it.address.port}/" }

    /** Starts the server (once; a second call returns the running one) with fresh state from the seed file. */
    @JvmStatic
    @Synchronized
    fun start(): String {
        server?.let { return baseUrl!! }
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val base = "http://127.0.0.1:${http.address.port}/"
        val stubApi = XerStubApi(base, loadSeed())
        http.createContext("/") { exchange -> handle(stubApi, exchange) }
        http.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "xer-stub").apply { isDaemon = true } }
        http.start()
        server = http
        api = stubApi
        return base
    }

    /** Stops the server; its state is dropped (the next start() begins again from the seed). */
    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
        api = null
    }

    /** The SMS code last issued to [phone] and not yet used, or null. */
    @JvmStatic
    fun lastCode(phone: String): String? = api?.lastCode(phone)

    /** The running server's state, for a run that wants to look at what the app did. */
    @JvmStatic
    fun state(): XerStubApi? = api

    @JvmStatic
    fun main(args: Array<String>) {
        val base = start()
        println("XerStubServer (stand-in for the app's backend) at $base  — set -D$API_BASE_PROPERTY=$base")
        Thread.currentThread().join()
    }

    private fun loadSeed(): String {
        val explicit = System.getProperty(SEED_PROPERTY)
        val candidates = buildList {
            if (!explicit.isNullOrBlank()) add(File(explicit))
            var dir: File? = File(System.getProperty("user.dir")).absoluteFile
            while (dir != null) {
                add(File(dir, "stubs/xerstub/seed.json"))
                dir = dir.parentFile
            }
        }
        val file = candidates.firstOrNull { it.isFile }
            ?: throw IllegalStateException("seed.json not found (set -D$SEED_PROPERTY=<path>); looked at $candidates")
        return file.readText()
    }

    private fun handle(api: XerStubApi, exchange: HttpExchange) {
        val response = try {
            api.handle(StubRequest.read(exchange))
        } catch (t: Throwable) {
            StubResponse.json(500, GSON.toJson(mapOf("code" to 500, "msg" to (t.message ?: t.toString()), "data" to null)))
        }
        exchange.responseHeaders.add("Content-Type", response.contentType)
        exchange.sendResponseHeaders(response.status, if (response.body.isEmpty()) -1 else response.body.size.toLong())
        if (response.body.isNotEmpty()) exchange.responseBody.use { it.write(response.body) }
        exchange.close()
    }

    internal val GSON: Gson = GsonBuilder().disableHtmlEscaping().create()
}

/** One part of a multipart body. */
class StubPart(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = String(bytes, Charsets.UTF_8)
}

/** A request as the stub reads it: path without leading "/", query, form fields, JSON body, multipart parts. */
class StubRequest(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val form: Map<String, String>,
    val json: JsonElement?,
    val parts: List<StubPart>,
    val body: ByteArray,
    val headers: Headers,
) {
    /** A form field, a text part or a query value, in that order. */
    fun param(name: String): String? =
        form[name] ?: parts.firstOrNull { it.name == name && it.fileName == null }?.text ?: query[name]

    val token: String? get() = headers.getFirst("userToken")?.takeIf { it.isNotBlank() }

    companion object {
        fun read(exchange: HttpExchange): StubRequest {
            val body = exchange.requestBody.use { it.readBytes() }
            val contentType = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
            val query = parseForm(exchange.requestURI.rawQuery.orEmpty())
            val form = if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(String(body, Charsets.UTF_8))
            } else {
                emptyMap()
            }
            val json = if (contentType.startsWith("application/json") && body.isNotEmpty()) {
                JsonParser.parseString(String(body, Charsets.UTF_8))
            } else {
                null
            }
            val parts = if (contentType.startsWith("multipart/")) parseMultipart(contentType, body) else emptyList()
            val path = exchange.requestURI.rawPath.trim('/').split('/').joinToString("/") {
                URLDecoder.decode(it, Charsets.UTF_8)
            }
            return StubRequest(exchange.requestMethod, path, query, form, json, parts, body, exchange.requestHeaders)
        }

        private fun parseForm(text: String): Map<String, String> = text.split('&')
            .filter { it.isNotEmpty() }
            .associate {
                val i = it.indexOf('=')
                val key = if (i < 0) it else it.substring(0, i)
                val value = if (i < 0) "" else it.substring(i + 1)
                URLDecoder.decode(key, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
            }

        private fun parseMultipart(contentType: String, body: ByteArray): List<StubPart> {
            val boundary = contentType.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() }
                ?: return emptyList()
            val delimiter = "--$boundary".toByteArray()
            val parts = mutableListOf<StubPart>()
            var start = indexOf(body, delimiter, 0)
            while (start >= 0) {
                val headerStart = start + delimiter.size + 2 // skip CRLF
                if (headerStart > body.size) break
                val next = indexOf(body, delimiter, headerStart)
                if (next < 0) break
                val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), headerStart)
                if (headerEnd < 0 || headerEnd > next) break
                val headerText = String(body, headerStart, headerEnd - headerStart, Charsets.UTF_8)
                val content = body.copyOfRange(headerEnd + 4, next - 2) // strip the CRLF before the delimiter
                val disposition = headerText.lines().firstOrNull { it.startsWith("Content-Disposition", true) }.orEmpty()
                val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1).orEmpty()
                val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                val type = headerText.lines().firstOrNull { it.startsWith("Content-Type", true) }
                    ?.substringAfter(':')?.trim()
                parts += StubPart(name, fileName, type, content)
                start = next
            }
            return parts
        }

        private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
            outer@ for (i in from..data.size - pattern.size) {
                for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
                return i
            }
            return -1
        }
    }
}

class StubResponse(val status: Int, val contentType: String, val body: ByteArray) {
    companion object {
        fun json(status: Int, text: String) = StubResponse(status, "application/json; charset=utf-8", text.toByteArray())
    }
}

/** Small PNG images drawn by the stub (seed media, QR images): no image library needed. */
object StubPng {
    fun solid(rgb: Int, size: Int = 16): ByteArray = draw(size, size) { _, _ -> rgb }

    /** A square module picture derived from [text] (a stand-in image for a QR code; not scannable). */
    fun pattern(text: String, modules: Int = 21, scale: Int = 4): ByteArray {
        val hash = java.security.MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
        val n = modules * scale
        return draw(n, n) { x, y ->
            val mx = x / scale
            val my = y / scale
            val finder = (mx < 7 && my < 7) || (mx >= modules - 7 && my < 7) || (mx < 7 && my >= modules - 7)
            val dark = if (finder) {
                val fx = if (mx >= modules - 7) mx - (modules - 7) else mx
                val fy = if (my >= modules - 7) my - (modules - 7) else my
                fx == 0 || fx == 6 || fy == 0 || fy == 6 || (fx in 2..4 && fy in 2..4)
            } else {
                val bit = (my * modules + mx) % (hash.size * 8)
                (hash[bit / 8].toInt() shr (bit % 8)) and 1 == 1
            }
            if (dark) 0x000000 else 0xFFFFFF
        }
    }

    private fun draw(w: Int, h: Int, pixel: (Int, Int) -> Int): ByteArray {
        val raw = ByteArrayOutputStream()
        for (y in 0 until h) {
            raw.write(0)
            for (x in 0 until w) {
                val c = pixel(x, y)
                raw.write(c shr 16 and 255); raw.write(c shr 8 and 255); raw.write(c and 255)
            }
        }
        val deflater = Deflater()
        deflater.setInput(raw.toByteArray())
        deflater.finish()
        val compressed = ByteArrayOutputStream()
        val buf = ByteArray(4096)
        while (!deflater.finished()) compressed.write(buf, 0, deflater.deflate(buf))
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        val data = DataOutputStream(out)
        fun chunk(type: String, bytes: ByteArray) {
            val t = type.toByteArray()
            data.writeInt(bytes.size); data.write(t); data.write(bytes)
            val crc = CRC32(); crc.update(t); crc.update(bytes)
            data.writeInt(crc.value.toInt())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", compressed.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }
}
