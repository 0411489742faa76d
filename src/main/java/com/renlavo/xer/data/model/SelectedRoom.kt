/*
 * Holds a chosen room's id, title, address, cover URL and price. Gson fills it under several
 * alternate key names, and it passes between Android components as a Parcelable.
 */
package com.renlavo.xer.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 选中的房间信息
 */
data class SelectedRoom(
    @SerializedName(value = "ahrId", alternate = ["id", "houseId", "ahr_id", "house_id"])
    val id: String = "",
    
    @SerializedName(value = "ahrTitle", alternate = ["title", "ahrName", "ahr_title", "ahr_name"])
    val title: String = "",
    
    @SerializedName(value = "ahrAddress", alternate = ["address", "ahr_address"])
    val address: String = "",
    
    @SerializedName(value = "ahrCover", alternate = ["coverUrl", "ahr_cover"])
    val coverUrl: String = "",
    
    @SerializedName("price")
    val price: String = ""
) : Parcelable {

    /**
     * Writes the fields in constructor order; createFromParcel reads them back by position, so
     * both orders must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(address)
        parcel.writeString(coverUrl)
        parcel.writeString(price)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<SelectedRoom> {
        /**
         * Reads the five strings back in write order; each !! expects that string was written
         * non-null.
         */
        override fun createFromParcel(parcel: Parcel): SelectedRoom {
            return SelectedRoom(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<SelectedRoom?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SelectedRoom> = Creator()
    }
}
