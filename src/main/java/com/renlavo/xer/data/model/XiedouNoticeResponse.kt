/*
 * Holds a notice's title, content and id; each may be null.
 */
package com.renlavo.xer.data.model

data class XiedouNoticeResponse(
    val notice_title: String? = null,
    val notice_content: String? = null,
    val notice_id: Int? = null
)
