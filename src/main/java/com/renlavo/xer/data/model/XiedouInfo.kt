/*
 * Wraps exactly one non-null XiedouUser in an immutable data holder.
 */
package com.renlavo.xer.data.model

data class XiedouInfo(
    val xiedouUser: XiedouUser
)
