package com.renlavo.xer.core.util

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import android.util.Log

/**
 * Payment Result Manager - Singleton object to manage payment results across the app
 */
object PaymentResultManager {
    
    const val PAY_RESULT_SUCCESS = 0
    const val PAY_RESULT_FAILED = -1
    const val PAY_RESULT_CANCEL = -2
    const val PAY_RESULT_NONE = -999 // Not set
    
    /**
     * Payment result data class
     */
    data class PaymentResult(
        val resultCode: Int,
        val resultMessage: String,
        val orderId: String? = null,
        val timestamp: Long = System.currentTimeMillis()
    )
    
    // StateFlow to hold the current payment result
    private val _paymentResult: MutableStateFlow<PaymentResult?> = MutableStateFlow(null)
    val paymentResult: StateFlow<PaymentResult?> = _paymentResult.asStateFlow()
    
    // Current pending order ID
    private var _pendingOrderId: String? = null
    val pendingOrderId: String? get() = _pendingOrderId
    
    /**
     * Set the payment result
     */
    fun setPaymentResult(resultCode: Int, resultMessage: String) {
        // orderId is read from the pending ID at this moment, so setPendingOrderId must run first
        // or the result carries null or an earlier order's ID.
        val result = PaymentResult(
            resultCode = resultCode,
            resultMessage = resultMessage,
            orderId = _pendingOrderId
        )
        _paymentResult.value = result
        Log.d("PaymentResultManager", "Payment result set: code=$resultCode, message=$resultMessage, orderId=$_pendingOrderId")
    }
    
    /**
     * Set the pending order ID
     */
    fun setPendingOrderId(orderId: String?) {
        _pendingOrderId = orderId
        Log.d("PaymentResultManager", "Pending order ID set: $orderId")
    }
    
    /**
     * Get and consume the payment result (clears it after reading)
     */
    fun consumePaymentResult(): PaymentResult? {
        // Both the result and the pending ID are cleared only when a result exists; with no
        // result, the pending ID is kept for the result still to come.
        val result = _paymentResult.value
        if (result != null) {
            _paymentResult.value = null
            _pendingOrderId = null
            Log.d("PaymentResultManager", "Payment result consumed: $result")
        }
        return result
    }
    
    /**
     * Check if there's a pending payment result
     */
    fun hasPendingResult(): Boolean = _paymentResult.value != null
    
    /**
     * Clear all payment state
     */
    fun clear() {
        // Unlike consumePaymentResult, this resets both fields even when no result has been set.
        _paymentResult.value = null
        _pendingOrderId = null
        Log.d("PaymentResultManager", "Payment state cleared")
    }
}
