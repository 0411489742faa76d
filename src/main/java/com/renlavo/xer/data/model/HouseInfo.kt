package com.renlavo.xer.data.model

/**
 * houseId through tags have no defaults and must be passed, even as null. hasWindow is the only
 * non-null field and defaults to false.
 */
data class HouseInfo(
    val houseId: String?,  // 房源ID
    val ahrId: Int? = null,
    val title: String?,    // 标题
    val price: String?,    // 当前售价
    val originalPrice: String?,  // 原价
    val coverUrl: String?, // 封面图
    val tags: List<String>?,  // 标签
    val area: Int? = null,  // 面积
    val bedNum: Int? = null,  // 床数量
    val hallNum: Int? = null,  // 大厅数量
    val toiletNum: Int? = null,  // 卫生间数量
    val community: String? = null,  // 社区
    val personNum: Int? = null,  // 容纳人数
    val roomNum: Int? = null,  // 房间数量
    val bedType: String? = null,  // 床型
    val hasWindow: Boolean = false,  // 是否有窗户
    val stock: Int? = null,  // 库存
    val discountAmount: Int? = null,  // 优惠金额
)
