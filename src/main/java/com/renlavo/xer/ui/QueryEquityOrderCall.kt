/*
 * Calls appEquitOrder for an order and returns the raw response untyped.
 */
package com.renlavo.xer.ui

internal suspend fun queryEquityOrderCall(vm: MineViewModel, orderId: String): Any? {
    return vm.apiService.appEquitOrder(orderId = orderId)
}
