package com.renlavo.xer.mine

import android.content.Context
import android.os.Environment
import android.webkit.MimeTypeMap
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A new, empty JPEG file for the camera's photo of a page's file input, in the app's pictures
 * directory (cache when there is none), which the FileProvider shares with the camera app.
 */
fun createImageFile(context: Context): File {
    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
    val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(context.cacheDir, "images")
    if (!dir.exists()) dir.mkdirs()
    return File.createTempFile("JPEG_${timeStamp}_", ".jpg", dir)
}

/**
 * The MIME types of a file input's accept attribute: MIME types (such as image/png or image/ followed by a star) are kept, extensions
 * (".pdf") are looked up, comma-separated entries are split; blanks and unknown extensions are
 * dropped.
 */
fun resolveAcceptTypesToMimeTypes(acceptTypes: Array<String>): List<String> =
    acceptTypes
        .flatMap { it.split(',') }
        .map { it.trim().lowercase(Locale.ROOT) }
        .filter { it.isNotEmpty() }
        .mapNotNull { type ->
            if (type.contains('/')) type
            else MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.removePrefix("."))
        }
        .distinct()

@JvmName("resolveAcceptTypesOf")
fun Array<String>.resolveAcceptTypesToMimeTypes(): List<String> = resolveAcceptTypesToMimeTypes(this)
