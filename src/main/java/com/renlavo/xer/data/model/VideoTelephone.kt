/*
 * Pairs a nullable id with a nullable telephone string, both defaulting to null.
 */
package com.renlavo.xer.data.model

data class VideoTelephone(
    val id: Int? = null,
    val telephone: String? = null
)
