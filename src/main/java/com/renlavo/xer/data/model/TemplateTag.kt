package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

/**
 * 模板标签数据模型
 */
data class TemplateTag(
    @SerializedName("_id")
    val id: String?,
    
    val tag: String?,
    
    val rank: Int?,
    
    @SerializedName("update_time")
    val updateTime: String?
)
