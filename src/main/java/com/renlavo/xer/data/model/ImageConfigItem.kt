/*
 * Holds one image entry's path, URL, two remarks, sort and type; every field may be null.
 */
package com.renlavo.xer.data.model

data class ImageConfigItem(
    val path: String?,
    val imageUrl: String?,
    val remarks: String?,
    val remarks2: String?,
    val sort: Int?,
    val type: Int?
)
