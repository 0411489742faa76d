/*
 * Receives WeChat SDK payment results, stores each outcome in PaymentResultManager and announces
 * it with a broadcast limited to this app, then closes. onCreate creates and registers the IWXAPI,
 * then passes the launching intent to handleIntent, which calls back onReq or onResp. onNewIntent
 * repeats this for intents delivered to a running instance. onResp sends only COMMAND_PAY_BY_WX
 * responses to handlePayResponse, which maps errCode to one of three result codes plus a message,
 * stores them and broadcasts them. Each callback ends with finish.
 */
package com.ralsario.xieer.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.renlavo.xer.core.util.PaymentResultManager
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付回调处理Activity
 * 微信支付结束后会回调到此Activity
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        private const val TAG = "WXPayEntryActivity"
        
        // 支付结果状态
        const val PAY_RESULT_SUCCESS = 0
        /**
         * These three codes are the values stored and broadcast; receivers see them, not the SDK's
         * raw errCode.
         */
        const val PAY_RESULT_FAILED = -1
        const val PAY_RESULT_CANCEL = -2
        
        // Broadcast action for pay result
        const val ACTION_PAY_RESULT = "com.ralsario.xieer.PAY_RESULT"
        /**
         * Extra keys that receivers of ACTION_PAY_RESULT read to get the code and the message.
         */
        const val EXTRA_PAY_RESULT_CODE = "pay_result_code"
        const val EXTRA_PAY_RESULT_MESSAGE = "pay_result_message"
    }

    /**
     * Assigned in onCreate before any handleIntent call; onNewIntent uses it without a check.
     */
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "WXPayEntryActivity onCreate")
        
        // 初始化微信 API
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        // Registers the same app id that was passed to createWXAPI above.
        api.registerApp("YOUR_WECHAT_APP_ID")
        
        // 处理微信返回的 Intent
        try {
            val handled = api.handleIntent(intent, this)
            Log.d(TAG, "handleIntent result: $handled")
            // If the SDK does not recognise the intent, neither callback runs to call finish, so
            // the activity closes here.
            if (!handled) {
                Log.w(TAG, "Intent not handled by WeChat SDK")
                finish()
            }
        } catch (e: Exception) {
            Log.e(TAG, "handleIntent error", e)
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d(TAG, "onNewIntent")
        // Stores the new intent so that getIntent returns it instead of the launch intent.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {
        // 微信发送请求到应用时回调（支付场景不需要处理）
        Log.d(TAG, "onReq: ${baseReq?.type}")
        finish()
    }

    override fun onResp(baseResp: BaseResp?) {
        // 微信发送响应给应用时回调
        val type = baseResp?.type
        val errCode = baseResp?.errCode
        val errStr = baseResp?.errStr
        
        Log.d(TAG, "onResp: type=$type, errCode=$errCode, errStr=$errStr")
        
        // Any other type, including a null response, is only logged; nothing is stored or
        // broadcast, so listeners get no result.
        when (baseResp?.type) {
            ConstantsAPI.COMMAND_PAY_BY_WX -> {
                // 支付操作的回调
                handlePayResponse(baseResp)
            }
            else -> {
                Log.w(TAG, "Unknown response type: ${baseResp?.type}")
            }
        }
        
        finish()
    }

    /**
     * 处理支付响应
     */
    private fun handlePayResponse(resp: BaseResp) {
        // For example, ERR_OK gives (0, "支付成功") and ERR_USER_CANCEL gives (-2, "支付已取消"). Every
        // other code, such as ERR_AUTH_DENIED, gives -1 with the code and errStr put into the
        // message.
        val (resultCode, resultMessage) = when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                Log.d(TAG, "Payment success")
                PaymentResultManager.setPaymentResult(PAY_RESULT_SUCCESS, "支付成功")
                PAY_RESULT_SUCCESS to "支付成功"
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                Log.d(TAG, "Payment cancelled")
                PaymentResultManager.setPaymentResult(PAY_RESULT_CANCEL, "支付已取消")
                PAY_RESULT_CANCEL to "支付已取消"
            }
            else -> {
                // A null errStr is replaced with an empty string, so the message ends just after
                // the colon and space.
                val errorMsg = "支付失败 (${resp.errCode}): ${resp.errStr ?: ""}"
                Log.e(TAG, "Payment failed: errCode=${resp.errCode}, errStr=${resp.errStr}")
                PaymentResultManager.setPaymentResult(PAY_RESULT_FAILED, errorMsg)
                PAY_RESULT_FAILED to errorMsg
            }
        }
        
        // Send broadcast to notify pay result
        sendPayResultBroadcast(resultCode, resultMessage)
    }
    
    /**
     * 发送支付结果广播
     */
    private fun sendPayResultBroadcast(resultCode: Int, resultMessage: String) {
        val intent = Intent(ACTION_PAY_RESULT)
        intent.putExtra(EXTRA_PAY_RESULT_CODE, resultCode)
        intent.putExtra(EXTRA_PAY_RESULT_MESSAGE, resultMessage)
        // Setting the package sends the broadcast only to receivers inside this app.
        intent.`package` = packageName
        sendBroadcast(intent)
        Log.d(TAG, "Pay result broadcast sent: code=$resultCode, message=$resultMessage")
    }
}
