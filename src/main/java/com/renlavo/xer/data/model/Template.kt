package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

/**
 * 模板数据模型
 */
data class Template(
    @SerializedName("_id")
    val id: String?,
    
    @SerializedName("template_title")
    val templateTitle: String?,
    
    @SerializedName("template_cover")
    val templateCover: String?,
    
    @SerializedName("template_prompt")
    val templatePrompt: String?,
    
    @SerializedName("template_type")
    val templateType: String?,
    
    @SerializedName("template_reference_pictures")
    val templateReferencePictures: List<String>?,
    
    @SerializedName("edit_enable")
    val editEnable: Int?,
    
    @SerializedName("enable")
    val enable: Int?,
    
    @SerializedName("update_time")
    val updateTime: String?
)
