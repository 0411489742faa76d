package com.renlavo.xer.data.model

/**
 * 模板标签响应
 */
data class TemplateTagResponse(
    val data: List<TemplateTag>?,
    val message: String?,
    val status: Int?,
    val success: Boolean?
)
