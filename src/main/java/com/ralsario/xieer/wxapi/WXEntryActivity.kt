/*
 * Receives the WeChat SDK's callbacks after the app sends a message to WeChat, logs the outcome
 * and closes. onCreate builds the IWXAPI and passes the launching intent to handleIntent, which
 * calls back onReq or onResp on this same object. onNewIntent does the same for later intents
 * delivered to an existing instance. Both callbacks call finish, so the activity stays open only
 * while one callback is handled. Share responses are turned into a result string that is only
 * logged.
 */
package com.ralsario.xieer.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信事件回调Activity
 * 用于接收微信分享等操作的回调
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * Assigned in onCreate; onNewIntent reads it without a check, so it relies on onCreate having
     * run first.
     */
    private lateinit var api: IWXAPI

    companion object {
        private const val TAG = "WXEntryActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 初始化微信 API
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        
        // 处理微信返回的 Intent
        try {
            // A thrown exception is only logged, and this path does not call finish.
            api.handleIntent(intent, this)
        } catch (e: Exception) {
            Log.e(TAG, "handleIntent error", e)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that getIntent returns the newest one instead of the
        // launch intent.
        setIntent(intent)
        // Unlike in onCreate, this call is not wrapped in a try block.
        api.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {
        // 微信发送请求到应用时回调（分享场景不需要处理）
        Log.d(TAG, "onReq: ${baseReq?.type}")
        finish()
    }

    override fun onResp(baseResp: BaseResp?) {
        // 微信发送响应给应用时回调
        val type = baseResp?.type
        val errCode = baseResp?.errCode
        
        Log.d(TAG, "onResp: type=$type, errCode=$errCode")
        
        // Only message-send responses get extra handling; a null response has a null type, matches
        // no branch and goes straight to finish.
        when (baseResp?.type) {
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                // 分享操作的回调
                handleShareResponse(baseResp)
            }
        }
        
        finish()
    }

    /**
     * 处理分享响应
     */
    private fun handleShareResponse(resp: BaseResp) {
        // For example, ERR_USER_CANCEL gives "已取消", and any code not listed here gives "未知错误
        // (code)" with the raw code filled in.
        val message = when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                "分享成功"
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                "已取消"
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                "授权被拒绝"
            }
            BaseResp.ErrCode.ERR_SENT_FAILED -> {
                "发送失败"
            }
            else -> {
                "未知错误 (${resp.errCode})"
            }
        }
        
        android.util.Log.d(TAG, "Share result: $message")
    }
}
