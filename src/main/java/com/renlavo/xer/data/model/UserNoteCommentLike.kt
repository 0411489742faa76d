/*
 * Lets this list item pass through an Android Parcel: writeToParcel flattens the fields in a fixed
 * order and Creator reads them back in that same order, so any field change must be made in both.
 */
package com.renlavo.xer.data.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 用户笔记评论点赞的列表项
 */
data class UserNoteCommentLike(
    val publishType: Int?,
    val likesTotality: Int?,
    val pictureUrl: String?,
    val noteId: Int?,
    val id: Int?,
    val likes: Int?
) : Parcelable {

    /**
     * Each nullable Int is written as a presence flag, 0 for null or 1 followed by the value; for
     * example, noteId 7 becomes 1, 7 and a null noteId becomes just 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            if (publishType == null) writeInt(0) else { writeInt(1); writeInt(publishType) }
            if (likesTotality == null) writeInt(0) else { writeInt(1); writeInt(likesTotality) }
            writeString(pictureUrl)
            if (noteId == null) writeInt(0) else { writeInt(1); writeInt(noteId) }
            if (id == null) writeInt(0) else { writeInt(1); writeInt(id) }
            if (likes == null) writeInt(0) else { writeInt(1); writeInt(likes) }
        }
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<UserNoteCommentLike> {
        /**
         * A flag of 0 yields null without reading a value slot, so the reads stay aligned with
         * what writeToParcel wrote.
         */
        override fun createFromParcel(parcel: Parcel) = UserNoteCommentLike(
            parcel.readInt().let { if (it == 0) null else parcel.readInt() },
            parcel.readInt().let { if (it == 0) null else parcel.readInt() },
            parcel.readString(),
            parcel.readInt().let { if (it == 0) null else parcel.readInt() },
            parcel.readInt().let { if (it == 0) null else parcel.readInt() },
            parcel.readInt().let { if (it == 0) null else parcel.readInt() }
        )
        override fun newArray(size: Int) = arrayOfNulls<UserNoteCommentLike>(size)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable machinery looks
         * up by that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UserNoteCommentLike> = Creator()
    }
}
