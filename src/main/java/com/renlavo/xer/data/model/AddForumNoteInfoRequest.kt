package com.renlavo.xer.data.model

/**
 * Every property has a default, so the class can be built with no arguments; lat and lng stay
 * strings, and the id fields default to 0.
 */
data class AddForumNoteInfoRequest(
    val address: String = "", // 详细地址
    val city: String = "", // 城市
    val community: String = "", // 小区
    val fileUrl: List<ForumNoteFileUrl> = listOf(), // 文件
    val houseId: Long = 0, // 房源id
    val houseName: String = "", // 房源名称
    val id: Long = 0, // 笔记id
    val isMall: Int = 2, // 笔记商城
    val lat: String = "", // 纬度
    val lng: String = "", // 经度
    val noteTitle: String = "", // 笔记标题
    val position: String = "",
    val province: String = "", // 省份
    val publishContent: String = "", // 发布内容
    val publishType: Int = 1, // 发布分类
    val showPermission: Int = 2, // 展示权限（笔记是否可见）
    val topicName: String = "", // 话题分类名称
    val topicNameIds: List<Int> = listOf(), // 话题分类id集合
    val zone: String = "" // 区域
)
