/*
 * Carries one note from a followed-users feed (author details, counts, topics and location) and
 * lets it pass between Android components as a Parcelable. writeToParcel flattens the fields into
 * a Parcel in constructor order, and the CREATOR companion rebuilds an instance by reading the
 * same values back in that same order. The two sides share nothing but the Parcel's read position.
 * Any field added, removed or reordered must change both methods together, or every later read
 * shifts and yields wrong values.
 */
package com.renlavo.xer.data.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

/**
 * 关注用户笔记信息
 */
data class FollowUserNote (

    /**
     * 笔记id
     */
    val noteId: Int?,

    /**
     * 笔记标题
     */
    val noteTitle: String?,

    /**
     * 发布类型
     */
    val publishType: Int?,

    /**
     * 笔记内容
     */
    val publishContent: String?,

    /**
     * 笔记发表时间
     */
    val createTime: Long?,

    /**
     * 用户头像路径
     */
    val headImgPath: String?,

    /**
     * 收藏数量
     */
    val numberOfcollect: Int?,

    /**
     * 浏览量
     */
    val viewCount: Int?,

    /**
     * 用户名
     */
    val name: String?,

    /**
     * 用户粉丝数量
     */
    val userFans: Int?,

    /**
     * 用户id
     */
    val userId: Int?,

    /**
     * 当前登录用户是否收藏当前笔记
     */
    val collect: Int?,

    /**
     * 图片地址
     */
    val pictureUrl: String?,

    /**
     * 图文详情
     */
    val noteMediumList: List<NoteMedium>?,

    /**
     * 话题ID
     */
    val topicIds: List<Int>? = null,

    /**
     * 话题名称
     */
    val topicNames: List<String>? = null,

    /**
     * 地址
     */
    val position: String? = null,

    /**
     * 楼盘、地址详情
     */
    val address: String? = null,

    /**
     * 城市
     */
    val city: String? = null,

    /**
     * 区域
     */
    val zone: String? = null,

    /**
     * 纬度
     */
    val lat: String? = null,

    /**
     * 经度
     */
    val lng: String? = null,

    /**
     * 是否新房
     */
    val isMall: Int? = null,

    /**
     * 是否展示
     */
    val showPermission: Int? = null,

    /**
     * 楼盘ID
     */
    val houseId: String? = null,

    /**
     * 楼盘名称
     */
    val houseName: String? = null,

    /**
     * 当前登录用户是否喜欢当前笔记（1 是 0 否）
     */
    val isLiked: Int? = null

    ): Parcelable{

    /**
     * It is named CREATOR so the Android framework can find it when unparcelling. Each argument
     * expression below consumes Parcel data in the exact order writeToParcel produced it.
     */
    companion object CREATOR : Parcelable.Creator<FollowUserNote> {
        override fun createFromParcel(parcel: Parcel): FollowUserNote {
            // Nullable numbers are read flag first. A flag of 0 means null, and no value follows,
            // so the value read is skipped. Otherwise the next int or long is the value. For
            // example, noteId 42 was written as 1 then 42.
            return FollowUserNote(
                if (parcel.readInt()==0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt()==0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt()==0) null else parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt()==0) null else parcel.readInt(),
                if (parcel.readInt()==0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt()==0) null else parcel.readInt(),
                if (parcel.readInt()==0) null else parcel.readInt(),
                if (parcel.readInt()==0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.createTypedArrayList(parcelableCreator<NoteMedium>()),
                if (parcel.readInt() == 0) null else parcel.createIntArray()?.toList(),
                parcel.createStringArrayList(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        /**
         * Returns an array of the requested size filled with nulls, as Parcelable.Creator requires
         * for array unparcelling.
         */
        override fun newArray(size: Int): Array<FollowUserNote?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * A value of 0 reports that the parcelled data holds no special objects such as file
     * descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * The write order here is the contract that CREATOR.createFromParcel reads. Strings rely on
     * writeString, which encodes null itself, so they take no extra flag.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null number writes only the 0 flag and takes one int slot. A present one writes 1 then
        // the value and takes two, which keeps the reader's slots aligned.
        if (noteId==null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(noteId)
        }
        dest.writeString(noteTitle)
        if (publishType==null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(publishType)
        }
        dest.writeString(publishContent)
        // After its flag, createTime takes a long slot, which readLong consumes on the reading
        // side.
        if (createTime==null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeLong(createTime)
        }
        dest.writeString(headImgPath)
        if (numberOfcollect==null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(numberOfcollect)
        }
        if (viewCount==null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(viewCount)
        }
        dest.writeString(name)
        if (userFans==null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(userFans)
        }
        if (userId==null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(userId)
        }
        if (collect==null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(collect)
        }
        dest.writeString(pictureUrl)
        // After the flag, this writes a count, then a 0 or 1 marker for each element, followed by
        // that element's own writeToParcel output when the marker is 1. That is the layout
        // createTypedArrayList reads, handing each marked element to the NoteMedium creator.
        if (noteMediumList==null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(noteMediumList.size)
            noteMediumList.forEach {
                if (it==null){
                    dest.writeInt(0)
                }else{
                    dest.writeInt(1)
                    it.writeToParcel(dest,flags)
                }
            }
        }
        // The list is written as flag, count, then each int, which is the count-prefixed layout
        // createIntArray reads back. For [3, 7], the parcel gets 1, 2, 3, 7. The reader then turns
        // the IntArray back into a List.
        if (topicIds == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(topicIds.size)
            topicIds.forEach {
                dest.writeInt(it)
            }
        }
        // writeStringList encodes null and the count itself, so topicNames needs no flag, and
        // createStringArrayList reverses it.
        dest.writeStringList(topicNames)
        // The six location strings are written back to back and read by six consecutive readString
        // calls in this order: position, address, city, zone, lat, lng.
        dest.writeString(position)
        dest.writeString(address)
        dest.writeString(city)
        dest.writeString(zone)
        dest.writeString(lat)
        dest.writeString(lng)

        // isMall and showPermission use the same flag-then-int layout as the earlier counts.
        if (isMall == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(isMall)
        }
        if (showPermission == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(showPermission)
        }
        dest.writeString(houseId)
        dest.writeString(houseName)
        // isLiked is the last value written, so it must remain the last argument read in
        // createFromParcel.
        if (isLiked == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(isLiked)
        }
    }
}
