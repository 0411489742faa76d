/*
 * Holds one media entry of a note: picture and video URLs, fit, sort order and creator; Parcelize
 * generates its Parcelable code.
 */
package com.renlavo.xer.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class NoteMedium(
    val id: Int?,
    val noteId: Int?,
    val pictureUrl: String?,
    val videoUrl: String?,
    val videoTranscodingUrl: String?,
    val objectFit: String?,
    val sort: Int?,
    val createBy: Int?,
    val createTime: Long?
) : Parcelable
