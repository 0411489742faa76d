/*
 * Application-level OkHttp interceptor that logs each request before sending it and each response
 * with its elapsed time through Timber. Bodies go through redactSensitive, which masks form fields
 * and JSON keys from the sensitive list, and then formatJson for indentation. Headers go through
 * redactHeaders. logLong splits messages longer than MAX_LOG_LENGTH into several log calls. A
 * failed call is logged and its exception rethrown unchanged.
 */
package com.renlavo.xer.core.network

import java.nio.charset.Charset
import kotlin.text.Regex
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

/**
 * 日志拦截器
 *
 * 以 tag "HTTP" 输出请求与响应日志（logcat），敏感字段脱敏，超长日志分段输出。
 */
class LoggingInterceptor : Interceptor {

    companion object {
        private const val TAG = "HTTP"
        private const val MAX_LOG_LENGTH = 3000
        private const val REDACTED = "***"
        /**
         * Stored lowercase because isSensitiveKey trims and lowercases each key before lookup, so
         * JSON keys and header names match in any case; redactFormBody keeps its own list inside
         * its regex.
         */
        private val SENSITIVE_KEYS = setOf(
            "challengetoken",
            "captchaticket",
            "captcharandstr",
            "logincode",
            "smscode",
            "ticket",
            "randstr",
            "verifynonce",
            "usertoken",
        )
    }

    /**
     * 格式化 JSON 字符串为美观格式
     */
    private fun formatJson(json: String): String {
        // Only text starting with { or [ is reparsed and indented by two spaces; anything that
        // fails to parse is returned as given, so formatting never throws.
        return try {
            val trimmed = json.trimStart()
            if (trimmed.startsWith("{")) {
                JSONObject(json).toString(2)
            } else if (trimmed.startsWith("[")) {
                JSONArray(json).toString(2)
            } else {
                json
            }
        } catch (e: Exception) {
            json
        }
    }

    /**
     * 分段输出长日志
     */
    private fun logLong(tag: String, message: String, isError: Boolean = false) {
        if (message.length <= MAX_LOG_LENGTH) {
            if (isError) Timber.tag(tag).e(message) else Timber.tag(tag).d(message)
            return
        }
        // Splits by fixed character count, e.g. a 7000-char message becomes chunks of 3000, 3000
        // and 1000, each logged at the same level.
        var pos = 0
        while (pos < message.length) {
            val end = minOf(pos + MAX_LOG_LENGTH, message.length)
            val chunk = message.substring(pos, end)
            if (isError) Timber.tag(tag).e(chunk) else Timber.tag(tag).d(chunk)
            pos = end
        }
    }

    private fun isSensitiveKey(key: String): Boolean {
        return key.trim().lowercase() in SENSITIVE_KEYS
    }

    /**
     * Case-insensitive; group 1 keeps the leading start, & or ?, so "a=1&smsCode=123&b=2" becomes
     * "a=1&smsCode=***&b=2", the value ending at the next &.
     */
    private fun redactFormBody(raw: String): String {
        return raw.replace(
            Regex("""(?i)(^|[&?])(challengeToken|captchaTicket|captchaRandstr|loginCode|smsCode|ticket|randstr|verifyNonce|userToken)=([^&]*)""")
        ) { match ->
            "${match.groupValues[1]}${match.groupValues[2]}=$REDACTED"
        }
    }

    /**
     * Any header that isSensitiveKey flags, and Authorization, keeps its name but its values
     * become a single *** entry, however many there were.
     */
    private fun redactHeaders(headers: Map<String, List<String>>): Map<String, List<String>> {
        return headers.mapValues { (key, values) ->
            // Authorization 头携带凭证，同样脱敏
            if (isSensitiveKey(key) || key.trim().equals("Authorization", ignoreCase = true)) listOf(REDACTED) else values
        }
    }

    /**
     * Edits the object in place and returns it: a sensitive key's value becomes *** even when it
     * is a nested object or array, while other nested containers are redacted recursively.
     */
    private fun redactJSONObject(json: JSONObject): JSONObject {
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = json.opt(key)
            if (isSensitiveKey(key)) {
                json.put(key, REDACTED)
                continue
            }
            when (value) {
                is JSONObject -> json.put(key, redactJSONObject(value))
                is JSONArray -> json.put(key, redactJSONArray(value))
            }
        }
        return json
    }

    private fun redactJSONArray(json: JSONArray): JSONArray {
        for (index in 0 until json.length()) {
            when (val item = json.opt(index)) {
                is JSONObject -> json.put(index, redactJSONObject(item))
                is JSONArray -> json.put(index, redactJSONArray(item))
            }
        }
        return json
    }

    /**
     * Leading whitespace is ignored when choosing object or array; non-JSON text or a parse error
     * returns the input unchanged.
     */
    private fun redactJsonBody(raw: String): String {
        val trimmed = raw.trimStart()
        return try {
            when {
                trimmed.startsWith("{") -> redactJSONObject(JSONObject(raw)).toString()
                trimmed.startsWith("[") -> redactJSONArray(JSONArray(raw)).toString()
                else -> raw
            }
        } catch (_: Exception) {
            raw
        }
    }

    /**
     * Form redaction runs first over the raw text, then JSON redaction; a format that does not
     * apply leaves the string as it is.
     */
    private fun redactSensitive(raw: String): String = redactJsonBody(redactFormBody(raw))

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val startTime = System.currentTimeMillis()

        // ===== 格式化请求日志 =====
        val requestLog = buildString {
            appendLine("========== REQUEST ==========")
            appendLine("${request.method} ${request.url}")

            // Headers
            if (request.headers.size > 0) {
                appendLine("Headers: ${redactHeaders(request.headers.toMultimap())}")
            }

            // Body
            request.body?.let { body ->
                // contentType 为 null 时使用空串
                val contentType = body.contentType()?.toString() ?: ""

                // 打印 Body 类型和 contentType
                appendLine("Body-Type: ${body.javaClass.name}")
                appendLine("Body-ContentType: ${contentType.ifBlank { "[none]" }}")

                when {
                    // Multipart bodies and those over 1 MiB are described, not read; an unknown
                    // length of -1 is not over the limit and falls to the else branch.
                    contentType.contains("multipart", ignoreCase = true) -> {
                        // multipart 表单跳过打印
                        appendLine("Body: [multipart, ${body.contentLength()} bytes, skipped]")
                    }
                    body.contentLength() > 1024 * 1024 -> {
                        appendLine("Body: [large body, ${body.contentLength()} bytes, skipped]")
                    }
                    else -> {
                        // Writes the body into a separate buffer so it can be read as UTF-8 text;
                        // an empty result adds no Body line.
                        val buffer = Buffer()
                        body.writeTo(buffer)
                        val bodyStr = buffer.readString(Charset.forName("UTF-8"))
                        if (bodyStr.isNotEmpty()) {
                            appendLine("Body: ${formatJson(redactSensitive(bodyStr))}")
                        }
                    }
                }
            }
            append("================================")
        }
        logLong(TAG, requestLog)

        // The request is logged before proceeding so it appears even if the call fails; the
        // exception is logged at error level and rethrown.
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            logLong(TAG, "========== ERROR ==========\n${request.url}\n${e.message}\n===========================", isError = true)
            throw e
        }

        val endTime = System.currentTimeMillis()
        val duration = endTime - startTime

        val contentType = response.body?.contentType()
        // Only a text body (no type, text/*, JSON or XML) is read for the log, through peekBody, which
        // leaves the body itself to the caller; a binary one (an image, a file) passes unread.
        val isText = contentType == null || contentType.type == "text" ||
            contentType.subtype.contains("json") || contentType.subtype.contains("xml")
        val responseBodyStr = if (isText) response.body?.let { response.peekBody(Long.MAX_VALUE).string() } ?: "" else null

        val responseLog = buildString {
            appendLine("========== RESPONSE [${response.code}] ${duration}ms ==========")
            appendLine("${request.url}")
            appendLine("Body:")
            // A null string marks a non-text body, shown as its content type and length instead of
            // its content.
            append(responseBodyStr?.let { formatJson(redactSensitive(it)) } ?: "[$contentType, ${response.body?.contentLength()} bytes, skipped]")
            appendLine()
            append("==============================================================")
        }
        // Responses outside the 2xx range are logged at error level, others at debug.
        logLong(TAG, responseLog, isError = !response.isSuccessful)

        return response
    }
}
