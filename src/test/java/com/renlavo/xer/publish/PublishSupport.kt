package com.renlavo.xer.publish

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.renlavo.xer.XerRun
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Base64
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import xerstub.XerStubServer

/**
 * The phone's photo library for the publish tests: a media provider under the "media" authority (as Android
 * has) holding a few PNG images, so the image picker's MediaStore query finds them and the upload reads their
 * bytes. [failOnce] makes the next read of an image fail (a file that can't be read at that moment).
 */
class TestMediaProvider : ContentProvider() {

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val columns = projection ?: arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        val cursor = MatrixCursor(columns)
        IDS.forEach { id ->
            cursor.addRow(columns.map { column ->
                when (column) {
                    MediaStore.Images.Media._ID -> id
                    MediaStore.Images.Media.BUCKET_ID -> "camera"
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME -> "Camera"
                    else -> null
                }
            }.toTypedArray())
        }
        return cursor
    }

    override fun getType(uri: Uri) = if (uri.path.orEmpty().contains("/video/")) "video/mp4" else "image/png"

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        /** The library's images, newest first (the picker shows them as 图片1, 图片2, ...). */
        val IDS = listOf(11L, 12L, 13L)
        val failOnce = mutableSetOf<Long>()
        private val PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

        /** A video on the phone (what the system's media picker hands back for "选择视频"). */
        val VIDEO: Uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "21")
        private val MP4 = byteArrayOf(0, 0, 0, 24, 102, 116, 121, 112, 105, 115, 111, 109, 0, 0, 2, 0,
            105, 115, 111, 109, 109, 112, 52, 49)

        /** Image [id]'s bytes: the PNG with the id after its end (decoders stop at IEND), so each file differs. */
        fun png(id: Long): ByteArray = PNG + "#img$id".toByteArray()

        fun uri(id: Long): Uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id.toString())

        /** Puts the library on the phone and grants the app the photo permission (as the person does). */
        fun install() {
            Robolectric.setupContentProvider(TestMediaProvider::class.java, MediaStore.AUTHORITY)
            // the images' bytes, as the media provider serves them (a file descriptor can't be opened here)
            val resolver = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>().contentResolver)
            IDS.forEach { id ->
                resolver.registerInputStreamSupplier(uri(id)) {
                    if (failOnce.remove(id)) object : InputStream() {
                        override fun read(): Int = throw IOException("无法读取图片")
                    } else ByteArrayInputStream(png(id))
                }
            }
            resolver.registerInputStreamSupplier(VIDEO) { ByteArrayInputStream(MP4) }
            shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
                .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }
}

/** Reads the stand-in server over HTTP as any client would (GET path?params), returning the answer's data. */
fun stubData(path: String, vararg params: Pair<String, Any>): com.google.gson.JsonElement? {
    val query = params.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v.toString(), "UTF-8") }
    val conn = URL(XerStubServer.baseUrl + path + "?" + query).openConnection() as HttpURLConnection
    val body = conn.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
    return JsonParser.parseString(body).asJsonObject.get("data")
}

/** The public note the server holds with this exact title (its detail), or null. */
fun storedNote(title: String): JsonObject? {
    val list = stubData("app/forumTopicInfo/queryForumNoteInfoList", "search" to title)?.asJsonObject?.getAsJsonArray("list")
    val id = list?.map { it.asJsonObject }?.firstOrNull { it.get("noteTitle").asString == title }?.get("noteId")?.asInt
        ?: return null
    return stubData("app/forumTopicInfo/queryForumNoteInfo", "noteId" to id)?.asJsonObject
}

/**
 * Scrolls [anchor] (by default the text itself) into view and taps the text, as a person scrolls down a long
 * form before tapping; for a text in a sideways row inside the form, the anchor is a line of the form near it.
 */
fun XerRun.tapScrolled(rule: ComposeTestRule, text: String, anchor: String = text) {
    waitFor(text)
    rule.onAllNodesWithText(anchor, substring = true, useUnmergedTree = true)[0].performScrollTo()
    settle()
    tap(text)
}

/** The phone's last known position (GPS), and the location permission granted, as on a phone out in the city. */
fun setPhoneLocation(lat: Double, lng: Double) {
    val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val manager = app.getSystemService(android.content.Context.LOCATION_SERVICE) as android.location.LocationManager
    val fix = android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; accuracy = 10f; time = System.currentTimeMillis()
    }
    shadowOf(manager).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix)
}

/** The bytes the server serves at [url]. */
fun fetch(url: String): ByteArray = URL(url).openStream().use { it.readBytes() }

/** Answers the system picker the app just opened (startActivityForResult) with [uri], as the person picking it. */
fun XerRun.answerPicker(uri: Uri) {
    scenario.onActivity { activity ->
        val shadow = shadowOf(activity)
        val started = checkNotNull(shadow.nextStartedActivityForResult) { "no picker opened" }
        shadow.receiveResult(started.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(uri))
    }
    settle()
}

/** Waits until [text] is no longer on screen; false after [timeoutMs]. */
fun XerRun.waitGone(text: String, timeoutMs: Long = 5000): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (shows(text) && System.currentTimeMillis() < end) settle(50)
    return !shows(text)
}

/** Types into the [index]th text field on screen (for fields that show no hint). */
fun XerRun.typeAt(rule: ComposeTestRule, index: Int, text: String) {
    rule.onAllNodes(hasSetTextAction())[index].performTextReplacement(text)
    settle()
}

/** The topic the server holds under this exact name (its detail), or null. */
fun storedTopic(name: String): JsonObject? {
    val list = stubData("app/forumTopicInfo/queryForumTopicInfoList", "search" to name, "pageSize" to 50)
        ?.asJsonObject?.getAsJsonArray("list")
    val id = list?.map { it.asJsonObject }?.firstOrNull { it.get("topicName").asString == name }?.get("topicId")?.asInt
        ?: return null
    return stubData("app/forumTopicInfo/queryForumTopicInfo", "topicId" to id)?.asJsonObject?.getAsJsonObject("topic")
}

/** Waits until the latest toast reads [text] (a server's answer may come late); false after [timeoutMs]. */
fun XerRun.waitToast(text: String, timeoutMs: Long = 5000): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != text && System.currentTimeMillis() < end) settle(50)
    return org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == text
}
