package com.renlavo.xer.data.model

/**
 * 根据标签获取模板响应
 */
data class TemplateByTagResponse(
    val data: List<Template>?,
    val message: String?,
    val status: Int?,
    val success: Boolean?
)
