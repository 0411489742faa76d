/*
 * One page of pay records plus its paging counts, all nullable.
 */
package com.renlavo.xer.data.model

data class XiedouPayRecordResponse(
    val records:List<XiedouPayRecord>?,
    val total:Int?,
    val size:Int?,
    val current:Int?,
    val pages:Int?
)
