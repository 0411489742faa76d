/*
 * States for a records list: loading, a loaded list of untyped records, an error message, or
 * Empty.
 */
package com.renlavo.xer.feature.xiedou

sealed class XiedouRecordsState {
    object RecordsLoading : XiedouRecordsState()
    data class RecordsSuccess(val records: List<Any>) : XiedouRecordsState()
    data class RecordsError(val message: String) : XiedouRecordsState()
    object Empty : XiedouRecordsState()
}
