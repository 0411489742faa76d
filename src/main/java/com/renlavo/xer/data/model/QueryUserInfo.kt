/*
 * Holds one user's profile record as read through Gson, which maps each JSON key to the property
 * of the same name. Every property is nullable and defaults to null, so a key missing from the
 * payload leaves that property null instead of failing. Callers must null-check each value before
 * use.
 */
package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor, which
 * Gson can use so that absent keys stay null. The explicit createTime name matches the property
 * name, so that key maps just like the others. Coordinates arrive as strings, while birthday is a
 * Long, and the create and update times are strings.
 */
data class QueryUserInfo (
    val points:              Int?    = null ,
    val birthday:            Long?   = null ,  // 生日
    val mercId:              String? = null ,  // 物业ID
    val shareOpenId:         String? = null ,
    val education:           String? = null ,  // 教育
    val openId:              String? = null ,
    val origin:              Int?    = null ,
    val bodyHeight:          String? = null ,  // 身高
    val collectNum:          Int?    = null ,  // 收藏数
    val portId:              String? = null ,
    val userCode:            String? = null ,  // 邀请码
    val promotionId:         String? = null ,
    val province:            String? = null ,  // 省
    val cleanId:             String? = null ,
    val updateBy:            String? = null ,  // 修改人
    val userLikesNum:        Int?    = null ,  // 点赞数
    val wxSignal:            String? = null ,  // 微信号
    val id:                  Int?    = null ,  // ID
    val userFansNum:         Int?    = null ,  // 粉丝数
    val lat:                 String? = null ,  // 纬度
    val email:               String? = null ,  // 邮箱
    val channelId:           String? = null ,
    val aPartner:            Int?    = null ,  // 上级ID
    val address:             String? = null ,  // 地址
    val lng:                 String? = null ,  // 经度
    val sex:                 String? = null ,  // 性别
    val wxAppId:             String? = null ,
    val updateTime:          String? = null ,  // 修改时间
    val wxId:                String? = null ,
    val bPartner:            Int?    = null ,  // 推广员ID
    val createBy:            Int?    = null ,  // 创建人
    val driverId:            String? = null ,  // 司机ID
    val phone:               String? = null ,  // 电话
    val dyAppId:             String? = null ,
    @SerializedName("createTime")
    val createTime:          String? = null ,  // 创建时间
    val headImgPath:         String? = null ,  // 头像
    val grade:               Int?    = null ,  // 等级
    val userShareNum:        Int?    = null ,  // 分享数
    val name:                String? = null ,  // 昵称
    val blindBoxSharerId:    String? = null ,
    val age:                 Int?    = null ,  // 年龄
    val status:              Int?    = null ,  // 状态
)
