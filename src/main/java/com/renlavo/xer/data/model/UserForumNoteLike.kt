/*
 * Lets a note-like list item be written into and rebuilt from an Android Parcel. writeToParcel
 * writes the fields in declaration order. Each nullable number gets a 1/0 presence flag before its
 * value, and strings are written directly. The nested Creator reads the same sequence back in the
 * same order. The media list is written as a flag, a count, and then a flag plus the item's own
 * data for each element. Any change to field order or encoding must be made the same way in both
 * methods, or every later field is misread.
 */
package com.renlavo.xer.data.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import java.util.ArrayList

/**
 * 用户论坛帖子点赞列表项
 */
data class UserForumNoteLike(
    /**
     * 帖子Id
     */
    val noteId: Int?,
    /**
     * 帖子标题
     */
    val noteTitle: String?,
    /**
     * 发布类型
     */
    val publishType: Int?,
    /**
     * 帖子内容
     */
    val publishContent: String?,
    /**
     * 创建时间
     */
    val createTime: Long?,
    /**
     * 用户头像
     */
    val headImgPath: String?,
    /**
     * 收藏数量
     */
    val numberOfcollect: Int?,
    /**
     * 浏览数量
     */
    val viewCount: Int?,
    /**
     * 用户名称
     */
    val name: String?,
    /**
     * 粉丝数量
     */
    val userFans: Int?,
    /**
     * 用户Id
     */
    val userId: Int?,
    /**
     * 是否收藏
     */
    val collect: Int?,
    /**
     * 图片地址
     */
    val pictureUrl: String?,
    /**
     * 图片视频集合
     */
    val noteMediumList: List<NoteMedium?>?,
    /**
     * 点赞总数
     */
    val likesTotality: Int?,
    /**
     * 是否点赞
     */
    val likes: Int?,
) : Parcelable {
    class Creator : Parcelable.Creator<UserForumNoteLike> {
        override fun createFromParcel(parcel: Parcel): UserForumNoteLike {
            // Constructor arguments are evaluated left to right, so each presence flag is consumed
            // before its value. For example, a null noteId was written as a single 0, so no value
            // is read, and the next readString correctly picks up noteTitle.
            return UserForumNoteLike(
                if (parcel.readInt() == 0) null else parcel.readInt(), // noteId
                parcel.readString(), // noteTitle
                if (parcel.readInt() == 0) null else parcel.readInt(), // publishType
                parcel.readString(), // publishContent
                if (parcel.readInt() == 0) null else parcel.readLong(), // createTime
                parcel.readString(), // headImgPath
                if (parcel.readInt() == 0) null else parcel.readInt(), // numberOfcollect
                if (parcel.readInt() == 0) null else parcel.readInt(), // viewCount
                parcel.readString(), // name
                if (parcel.readInt() == 0) null else parcel.readInt(), // userFans
                if (parcel.readInt() == 0) null else parcel.readInt(), // userId
                if (parcel.readInt() == 0) null else parcel.readInt(), // collect
                parcel.readString(), // pictureUrl
                if (parcel.readInt() == 0) null else parcel.readInt().let {
                    // The count read from the parcel sets the initial capacity, and repeat runs
                    // that many times. A count of 0 yields an empty list, which is distinct from a
                    // null list (flag 0).
                    val list = ArrayList<NoteMedium?>(it)
                    repeat(it) {
                        // Each element is rebuilt through NoteMedium's CREATOR. It must consume
                        // exactly what item.writeToParcel wrote, or the fields that follow the
                        // list are misaligned.
                        list.add(if (parcel.readInt() == 0) null else parcelableCreator<NoteMedium>().createFromParcel(parcel))
                    }
                    list
                }, // noteMediumList
                if (parcel.readInt() == 0) null else parcel.readInt(), // likesTotality
                if (parcel.readInt() == 0) null else parcel.readInt(), // likes
            )
        }

        override fun newArray(size: Int): Array<UserForumNoteLike?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserForumNoteLike> = Creator()
    }

    override fun describeContents(): Int {
        // A value of 0 means the flattened data contains no special objects such as file
        // descriptors.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            // noteId
            if (noteId == null) {
                // The 0 flag alone marks null, so no value slot follows it in the parcel.
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(noteId)
            }
            // noteTitle
            writeString(noteTitle)
            // publishType
            if (publishType == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(publishType)
            }
            // publishContent
            writeString(publishContent)
            // createTime
            if (createTime == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // createTime is a Long, so it is written with writeLong and must be read back with
                // readLong, not readInt.
                writeLong(createTime)
            }
            // headImgPath
            writeString(headImgPath)
            // numberOfcollect
            if (numberOfcollect == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(numberOfcollect)
            }
            // viewCount
            if (viewCount == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(viewCount)
            }
            // name
            writeString(name)
            // userFans
            if (userFans == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(userFans)
            }
            // userId
            if (userId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(userId)
            }
            // collect
            if (collect == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(collect)
            }
            // pictureUrl
            writeString(pictureUrl)
            // noteMediumList
            if (noteMediumList == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // A list [a, null] is written as 1, 2, 1, a's fields, 0, which is exactly the
                // shape the Creator's repeat loop expects.
                writeInt(noteMediumList.size)
                noteMediumList.forEach { item ->
                    if (item == null) {
                        writeInt(0)
                    } else {
                        writeInt(1)
                        // The caller's flags are passed through unchanged to each nested item.
                        item.writeToParcel(dest, flags)
                    }
                }
            }
            // likesTotality
            if (likesTotality == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // likesTotality and likes come last, so the reader must read them after the media
                // list.
                writeInt(likesTotality)
            }
            // likes
            if (likes == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(likes)
            }
        }
    }
}
