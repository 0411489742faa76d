/*
 * Exercises the wallet as seed user 1: the balance, collecting a recommended house, recharge input
 * checks, WeChat payment results, transaction filters and the description page. wallet() logs in
 * fresh and opens the wallet for each test. The MineKit extensions read the server directly, so
 * assertions compare the screen with server state rather than with itself. The payment test
 * installs a WeChat package through WeChatKit before logging in. It then drives the payment
 * outcome by starting the app's pay entry activity.
 */
package com.renlavo.xer.xiedou

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.renlavo.xer.XerRun
import com.renlavo.xer.mine.MineKit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf

/** As 林小满 (seed user 1, 120 槭豆): wallet, recommended houses, recharge and WeChat's result, records. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class XiedouTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun wallet(): Pair<XerRun, MineKit> {
        val run = XerRun(rule).launch().enterApp().logIn("13800000001")
        run.tap("我的槭豆")
        assertTrue(run.screen().toString(), run.waitFor("可用槭豆"))
        return run to MineKit(rule, run)
    }

    /**
     * Reads availableXiedou from the server's wallet record; getAsJsonObject fails if data or
     * xiedouUser is missing.
     */
    private fun MineKit.balance(): Long =
        server("app/xiedou/queryXiedouInfoById").getAsJsonObject("data").getAsJsonObject("xiedouUser").get("availableXiedou").asLong

    /**
     * Returns user 1's house list as raw JSON text, which callers check only by substring.
     */
    private fun MineKit.collectedHouses(): String = server("app/house/houseListUser", "viewUserId" to 1).toString()

    /**
     * Looks only at the most recent toast, so a toast with the same text left from an earlier step
     * satisfies it at once.
     */
    private fun MineKit.toast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    @Test fun walletShowsBalanceAndCollectsRecommendedHouse() {
        val (run, kit) = wallet()
        val balance = kit.balance()
        assertTrue("$balance ${run.screen()}", run.waitFor("$balance"))
        assertTrue(run.screen().toString(), run.waitFor("南锣小院"))
        // Collecting and uncollecting are each confirmed by polling the server list first, then
        // the button label.
        kit.tapLast("收藏")
        assertTrue(kit.waitUntil { kit.collectedHouses().contains("南锣小院") })
        assertTrue(run.waitFor("已收藏"))
        run.tap("已收藏")
        assertTrue(kit.waitUntil { !kit.collectedHouses().contains("南锣小院") })
        assertTrue(run.screen().toString(), kit.waitUntil { !run.shows("已收藏") })
    }

    @Test fun rechargeRefusesBadAmountsAndSaysWhenWeChatIsMissing() {
        val (run, kit) = wallet()
        val before = kit.balance()
        kit.tapLast("充槭豆")
        assertTrue(run.waitFor("槭豆充值"))
        // Clears the amount and tries empty, zero, then 10; each tap must raise its own toast.
        run.type(null, "")
        kit.tapLast("充槭豆")
        assertTrue(kit.toast("请输入金额"))
        run.type(null, "0")
        kit.tapLast("充槭豆")
        assertTrue(kit.toast("金额必须大于0"))
        run.type(null, "10")
        kit.tapLast("充槭豆")
        // Without WeChat the payment cannot start, and the server balance must stay unchanged.
        assertTrue("${ShadowToast.getTextOfLatestToast()}", kit.toast("调起微信支付失败，请检查是否安装微信"))
        assertEquals(before, kit.balance())
    }

    @Test fun rechargeIsCreditedOnlyWhenWeChatReportsPaid() {
        // Installs WeChat before logging in; this assert proves that the SDK's own check accepts
        // the package.
        WeChatKit.install()
        assertTrue(com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(
            androidx.test.core.app.ApplicationProvider.getApplicationContext(), "wx00stub0000000001", true).isWXAppInstalled)
        val (run, kit) = wallet()
        val before = kit.balance()
        kit.tapLast("充槭豆")
        run.type(null, "10")
        kit.tapLast("充槭豆")
        assertTrue("${ShadowToast.getTextOfLatestToast()}", kit.toast("正在调起微信支付"))
        // Lets the order request finish; the balance must not move until WeChat's result arrives.
        run.settle(500)
        assertEquals("order stays unpaid until WeChat answers", before, kit.balance())
        // Starts the app's WXPayEntryActivity with a cancelled PayResp, as WeChat would.
        WeChatKit.deliverPayResult(WeChatKit.CANCEL)
        assertTrue(kit.toast("支付已取消"))
        assertEquals(before, kit.balance())

        // No new amount is typed for the second recharge. A successful result must raise the
        // server balance by exactly 10, for example 120 to 130.
        kit.tapLast("充槭豆")
        assertTrue(kit.toast("正在调起微信支付"))
        WeChatKit.deliverPayResult(WeChatKit.OK)
        assertTrue(kit.toast("支付成功"))
        assertTrue(kit.waitUntil { kit.balance() == before + 10 })
        // The wallet screen behind the recharge page must show the new server figure.
        run.back()
        assertTrue(run.screen().toString(), run.waitFor("${before + 10}"))
    }

    @Test fun transactionsFilterByDirectionAndKind() {
        val (run, _) = wallet()
        run.tap("交易明细")
        assertTrue(run.waitFor("喜兜充值") && run.waitFor("兑换盲盒"))
        // 支出 keeps the -20 spending and hides the recharge, 收入 does the reverse, and 消费 has no
        // records.
        run.tap("支出")
        assertTrue(run.waitFor("-20"))
        assertFalse(run.shows("喜兜充值"))
        run.tap("收入")
        assertTrue(run.waitFor("喜兜充值"))
        assertFalse(run.shows("兑换盲盒"))
        run.tap("消费")
        assertTrue(run.waitFor("暂无记录"))
    }

    @Test fun descriptionShowsTheServersText() {
        val (run, kit) = wallet()
        run.tap("说明")
        assertTrue(run.screen().toString(), run.waitFor("喜兜说明"))
        // The description is loaded into a WebView with loadDataWithBaseURL, so the test reads the
        // shadow's last loaded data instead of the screen tree.
        assertTrue(kit.waitUntil { kit.webViews().any { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("喜兜可用于兑换盲盒与抵扣房费") == true } })
    }
}
