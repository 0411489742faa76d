/*
 * Wraps one lazily created WeChat Open SDK client and uses it to send two kinds of requests: a
 * mini program share to a chat session and an app payment. Both public actions first check that
 * WeChat is installed and return false if it is not. The share builds its message on
 * Dispatchers.Default, may download and JPEG-encode a thumbnail, and tags the request with a
 * time-based transaction id. Payment copies nullable server parameters onto a PayReq, using
 * fallbacks where they are null. The same registered client is exposed through wxApi.
 */
package com.renlavo.xer.core.util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.renlavo.xer.data.model.WechatPayParams
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.net.URL
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * WeChat Integration Helper
 * Provides convenient methods for WeChat share and pay functionality
 */
@Singleton
class WeChatPayHelper @Inject constructor(
    @ApplicationContext private val context: Context
) {

    companion object {
        private const val TAG = "WeChatPayHelper"
        const val APP_ID = "YOUR_WECHAT_APP_ID"
    }

    /**
     * The client is created and registered only when api is first read, so the first call to
     * isWeChatInstalled, wxApi, pay or shareMiniProgram triggers registerApp once; by default lazy
     * also synchronizes that first initialization.
     */
    private val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(context, APP_ID, true).apply {
            registerApp(APP_ID)
        }
    }

    /**
     * Get the IWXAPI instance
     */
    val wxApi: IWXAPI get() = api

    /**
     * Check if WeChat is installed
     */
    fun isWeChatInstalled(): Boolean = api.isWXAppInstalled

    /**
     * Build transaction ID for WeChat API
     */
    private fun buildTransaction(type: String?): String {
        // The id is the prefix followed by epoch milliseconds, for example "webpage" at 123456
        // gives "webpage123456", so two calls in the same millisecond produce the same id.
        return if (type == null) {
            System.currentTimeMillis().toString()
        } else {
            "$type${System.currentTimeMillis()}"
        }
    }

    /**
     * Convert Bitmap to ByteArray for WeChat sharing
     */
    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // The image is encoded at quality 85 before any recycling, so the bitmap may be released
        // as soon as compress returns.
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, output)
        if (needRecycle) {
            bmp.recycle()
        }
        // The bytes are copied out before close; closing a ByteArrayOutputStream has no effect, so
        // the catch only guards that call.
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Share a mini program to WeChat
     * @param title Share title
     * @param description Share description
     * @param webpageUrl Web page URL
     * @param userName Mini program username
     * @param path Mini program path
     * @param thumbUrl Thumbnail URL
     */
    suspend fun shareMiniProgram(
        title: String,
        description: String,
        webpageUrl: String,
        userName: String,
        path: String,
        thumbUrl: String
    ): Boolean {
        // This check runs on the caller's thread before the switch to Dispatchers.Default.
        if (!isWeChatInstalled()) {
            Timber.w("WeChat is not installed")
            return false
        }

        // The result of withContext is the value of the try block: the Boolean from sendReq, or
        // false after any exception.
        return withContext(Dispatchers.Default) {
            try {
                val miniProgram = WXMiniProgramObject().apply {
                    this.webpageUrl = webpageUrl
                    miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
                    this.userName = userName
                    this.path = path
                }

                val message = WXMediaMessage(miniProgram).apply {
                    this.title = title
                    this.description = description
                    
                    // Download thumbnail if URL is provided
                    if (thumbUrl.isNotBlank()) {
                        // A failed download or decode is only logged, and the share goes ahead
                        // without thumbData.
                        try {
                            val thumbBitmap = BitmapFactory.decodeStream(URL(thumbUrl).openStream())
                            if (thumbBitmap != null) {
                                // The image is scaled to a fixed 500 by 400 with filtering,
                                // whatever its original aspect ratio.
                                val scaledBitmap = Bitmap.createScaledBitmap(
                                    thumbBitmap, 
                                    500, 
                                    400, 
                                    true
                                )
                                // createScaledBitmap may return the source itself when sizes match
                                if (scaledBitmap !== thumbBitmap) {
                                    thumbBitmap.recycle()
                                }
                                // Passing true frees the scaled bitmap once its JPEG bytes exist.
                                thumbData = bmpToByteArray(scaledBitmap, true)
                            }
                        } catch (e: Exception) {
                            Timber.e(e, "Failed to download share thumbnail")
                        }
                    }
                }

                val req = SendMessageToWX.Req().apply {
                    transaction = buildTransaction("webpage")
                    this.message = message
                    scene = SendMessageToWX.Req.WXSceneSession
                }

                api.sendReq(req)
            } catch (e: Exception) {
                Timber.e(e, "Share error")
                false
            }
        }
    }

    /**
     * Pay using WeChat Pay parameters
     * @param payParams WeChat pay parameters
     */
    fun pay(payParams: WechatPayParams): Boolean {
        if (!isWeChatInstalled()) {
            Timber.w("WeChat is not installed")
            return false
        }

        val req = PayReq().apply {
            // A null appId falls back to APP_ID and a null package to "Sign=WXPay"; every other
            // missing field becomes an empty string.
            appId = payParams.appid ?: APP_ID
            partnerId = payParams.partnerid ?: ""
            prepayId = payParams.prepayid ?: ""
            nonceStr = payParams.noncestr ?: ""
            timeStamp = payParams.timestamp ?: ""
            packageValue = payParams.`package` ?: "Sign=WXPay"
            sign = payParams.sign ?: ""
        }

        Timber.d("Initiating WeChat payment: appId=${req.appId}, prepayId=${req.prepayId}")
        // This Boolean is what sendReq returns when the request is sent, not the outcome of the
        // payment.
        return api.sendReq(req)
    }
}
