package com.renlavo.xer.xiedou

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.tencent.mm.opensdk.channel.a.b as WxChecksum

/**
 * The phone's WeChat as the SDK sees it: [install] puts a "com.tencent.mm" package with WeChat's signing certificate
 * (the one the open SDK checks against) on the device; [deliverPayResult] is what WeChat does after a payment:
 * it starts the app's WXPayEntryActivity with the SDK's message extras and the PayResp bundle ([deliver]).
 */
object WeChatKit {
    private const val SDK_VERSION = 638067200
    private const val WECHAT = "com.tencent.mm"

    fun install() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        val info = PackageInfo().apply {
            packageName = WECHAT
            // WeChat's manifest names its pay entry here; the SDK sends a PayReq to it.
            applicationInfo = ApplicationInfo().apply {
                packageName = WECHAT
                metaData = Bundle().apply {
                    putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity")
                }
            }
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(CERT))
        }
        shadowOf(app.packageManager).installPackage(info)
    }

    fun deliverPayResult(errCode: Int, prepayId: String = "") {
        val resp = PayResp().apply { this.errCode = errCode; this.prepayId = prepayId; this.returnKey = "" }
        deliver("WXPayEntryActivity", Bundle().also { resp.toBundle(it) })
    }

    /**
     * Starts the app's entry activity as WeChat does: by the component `<the app's package>.wxapi.<entry>`, built
     * from the running app's package name, so it fails when the installed package and the activities disagree.
     */
    fun deliver(entry: String, respBundle: Bundle): Activity {
        val app = ApplicationProvider.getApplicationContext<Context>()
        val content = "weixin://sendresp?appid=wx00stub0000000001"
        val intent = Intent().setComponent(ComponentName(app.packageName, "${app.packageName}.wxapi.$entry"))
            .putExtras(respBundle)
            .putExtra("_mmessage_sdkVersion", SDK_VERSION)
            .putExtra("_mmessage_appPackage", WECHAT)
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_checksum", WxChecksum.a(content, SDK_VERSION, WECHAT))
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        val info = checkNotNull(app.packageManager.resolveActivity(intent, 0)) { "the app declares no ${intent.component}" }
        @Suppress("UNCHECKED_CAST")
        val activity = Class.forName(info.activityInfo.name) as Class<Activity>
        return Robolectric.buildActivity(activity, intent).setup().get()
    }

    const val OK = BaseResp.ErrCode.ERR_OK
    const val CANCEL = BaseResp.ErrCode.ERR_USER_CANCEL

    /** WeChat's public signing certificate, as the open SDK compares it (WXApiImplComm.validateAppSignature). */
    private const val CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499"
}
