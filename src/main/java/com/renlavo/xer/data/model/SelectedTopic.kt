/*
 * Carries a selected topic through Android Parcels, encoding the optional id as a presence flag
 * plus value, then the name.
 */
package com.renlavo.xer.data.model

import android.os.Parcel
import android.os.Parcelable

/** 已选话题 */
data class SelectedTopic(
    val id: Int? = null,
    val name: String
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<SelectedTopic> {
        /**
         * Reads in writeToParcel's order: a non-zero flag triggers the second readInt for the id,
         * and the name comes last.
         */
        override fun createFromParcel(parcel: Parcel) = SelectedTopic(
            id = if (parcel.readInt() == 0) null else parcel.readInt(),
            name = parcel.readString()!!
        )

        override fun newArray(size: Int): Array<SelectedTopic?> = arrayOfNulls(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // 有 id 时先写存在标记 1，再写 id；无 id 时只写 0
        if (id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(id)
        }
        dest.writeString(name)
    }
}
