package com.renlavo.xer.publish

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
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

    override fun getType(uri: Uri) = "image/png"

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        /** The library's images, newest first (the picker shows them as 图片1, 图片2, ...). */
        val IDS = listOf(11L, 12L, 13L)
        val failOnce = mutableSetOf<Long>()
        private val PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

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
                    } else ByteArrayInputStream(PNG)
                }
            }
            shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
                .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }
}

/** Taps the element described as [description] (an icon or image), as a person taps what they see. */
fun XerRun.tapDescribed(rule: ComposeTestRule, description: String, index: Int = 0) {
    waitFor("($description)")
    rule.onAllNodesWithContentDescription(description, substring = false, useUnmergedTree = true)[index].performClick()
    settle()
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

/** Scrolls the text into view and taps it (as a person scrolls down a long form before tapping). */
fun XerRun.tapScrolled(rule: ComposeTestRule, text: String) {
    waitFor(text)
    rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true)[0].performScrollTo().performClick()
    settle()
}
