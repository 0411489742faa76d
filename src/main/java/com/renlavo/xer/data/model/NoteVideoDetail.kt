package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

/**
 * 笔记详情实体类 (视频)
 * 包含点赞、收藏、评论、分享等统计
 */
data class NoteVideoDetail(
    val noteId: Int,
    val noteTitle: String? = null,
    val publishContent: String? = null,
    val videoUrl: String? = null,
    val pictureUrl: String? = null,
    val createBy: Int? = null,
    val name: String? = null,
    @SerializedName("head_img_path")
    val headImgPath: String? = null,
    val likes: Int? = null,
    val likesTotality: Int? = null,          // 点赞总数
    val collectTotality: Int? = null,        // 收藏总数
    val commentTotality: Int? = null,        // 评论总数
    val shareTotality: Int? = null,          // 分享总数
    val collect: Int? = null,                // 是否收藏
    val follow: Int? = null,                 // 关注状态
    val userFansNum: Int? = null,            // 用户粉丝数
    val objectFit: String? = null,           // 视频适应方式
    val isMall: Int? = null,                 // 是否商城
    val houseId: Int? = null,                // 楼盘ID
    val houseMap: Map<String, Any>? = null,  // 楼盘信息
    val topicList: List<VideoTopicInfo>? = null,
    val city: String? = null,
    val province: String? = null,
    val zone: String? = null,
    val address: String? = null,
    val position: String? = null,
    val lat: String? = null,
    val lng: String? = null,
    val community: String? = null,
    val ipCity: String? = null,
    val ipProvince: String? = null,
    val fans: Int? = null                    // 粉丝数
)
