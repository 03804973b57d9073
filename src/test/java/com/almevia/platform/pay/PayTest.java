/*
 * Checks paying from the game as a verified adult. Before each test the game is launched and a new
 * account is made a verified adult through the real-name dialog. pay() sends an order through
 * PlatformBase.pay, using a Lua function number distinct for each test, and opens the pay home.
 * Choosing a way creates an order on the server, read back through PayService.orders(). Outcomes
 * are judged by toasts, by whether screens finish, and by whether functionCalls hold a success for
 * that function; PayTask.answerPaid is set back to false after each test.
 */
package com.almevia.platform.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.almevia.JediRNVerifyHelper;
import com.almevia.PlatformBase;
import com.almevia.TestGame;
import com.belvino.realNameVerify.activity.SuccessActivity;
import com.belvino.realNameVerify.activity.VerifyDialogNoGuest;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.PayService;
import standin.PlatformService;

/** The game pays through PlatformBase as a verified adult; the pay home and its three ways. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Robolectric keeps statics, so accounts are named payer1, payer2 and so on in test order.
     */
    private static int sCount;

    private final Application app = RuntimeEnvironment.getApplication();
    private String orderId;

    @Before
    public void start() {
        TestGame.launch();
        verifyAdult("payer" + (++sCount));
    }

    @After
    public void reset() {
        PayTask.answerPaid = false;
    }

    /** The real-name form, filled with an adult's ID, makes the account a verified adult. */
    private void verifyAdult(String account) {
        // Opening the form must show a dialog, which is read straight after idling.
        JediRNVerifyHelper.goToRealNameVerify(account);
        TestGame.idle();
        Dialog form = ShadowDialog.getLatestDialog();
        // This flow must show the variant without a guest option.
        assertTrue(form instanceof VerifyDialogNoGuest);
        ((TextView) form.findViewById(id("Name"))).setText("张三");
        ((TextView) form.findViewById(id("idCard"))).setText("110105199003071239");
        form.findViewById(id("Register")).performClick();
        // The success screen starts only after the server has answered the form.
        TestGame.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        TestGame.open(SuccessActivity.class);
        // The helper's static age_type must read 4 after this verification.
        assertEquals(4, JediRNVerifyHelper.age_type);
    }

    /** The game asks to pay money yuan; the pay home opens. */
    private JediActivityPayHome pay(String money, int luaFunc) throws Exception {
        // nanoTime keeps order ids distinct, so lastServerOrder can match the order to this call.
        orderId = "G" + System.nanoTime();
        // Money is given in yuan as a string; the server order records fen, so "6" arrives as
        // "600".
        PlatformBase.pay("{\"order_id\":\"" + orderId + "\",\"order_money\":\"" + money
                + "\",\"product_name\":\"钻石\",\"product_id\":3,\"user_id\":77,\"server_id\":\"1\",\"server_name\":\"一区\"}", luaFunc);
        return TestGame.open(JediActivityPayHome.class);
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private Map<String, String> lastServerOrder() {
        List<Map<String, String>> orders = TestGame.server().<PayService>service("pay").orders();
        // The order just created is the last one; the assertion ties it to this test's order id.
        Map<String, String> last = orders.get(orders.size() - 1);
        assertEquals(orderId, last.get("cp_order_id"));
        return last;
    }

    private void awaitToast(String text) {
        TestGame.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private boolean gameGotSuccess(int luaFunc) {
        for (String call : Cocos2dxLuaJavaBridge.functionCalls) {
            // Any call for that function that contains "success" anywhere counts.
            if (call.startsWith(luaFunc + ":") && call.contains("success")) return true;
        }
        return false;
    }

    @Test
    public void adultOrderReachesPayHomeAndUnpaidAlipayGivesNoSuccess() throws Exception {
        JediActivityPayHome home = pay("6", 31);
        // Nothing else was started, so the pay home is the only screen opened.
        assertNull(shadowOf(app).peekNextStartedActivity());     // one pay screen only
        assertEquals("6.00元", ((TextView) home.findViewById(id("jd_pay_fee"))).getText().toString());
        assertEquals("钻石", ((TextView) home.findViewById(id("jd_pay_product_name"))).getText().toString());

        home.findViewById(id("jd_pay_alipay")).performClick();
        // With answerPaid false, Alipay answers as cancelled; the server order exists anyway, and
        // the home closes without a success.
        awaitToast("用户中途取消");
        Map<String, String> order = lastServerOrder();
        assertEquals("600", order.get("cp_pay_fee"));
        assertEquals("alipay", order.get("source"));
        assertTrue(home.isFinishing());
        assertFalse(gameGotSuccess(31));
    }

    @Test
    public void paidAlipayAnswerReachesGameAsSuccess() throws Exception {
        PayTask.answerPaid = true;
        pay("30", 32).findViewById(id("jd_pay_alipay")).performClick();
        // A paid answer reaches Lua in exactly this form.
        TestGame.await(() -> Cocos2dxLuaJavaBridge.functionCalls.contains("32:{\"result\":1,\"data\":\"success\"}"));
        PlatformService platform = TestGame.server().service("platform");
        // The server also records a paySuccess event for this order.
        TestGame.await(() -> platform.events().toString().contains("paySuccess app_id=p20_jedi channel=hykb uid="
                + " order_id=" + orderId + " from_item=3"));
    }

    @Test
    public void weixinAndEpayLoadTheServersPayPage() throws Exception {
        pay("6", 33).findViewById(id("jd_pay_weixin")).performClick();
        PayWebActivity weixin = TestGame.open(JediActivityPayWeixin.class);
        WebView web = weixin.findViewById(id("jd_epay_webview"));
        TestGame.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        Map<String, String> order = lastServerOrder();
        assertEquals("weixin", order.get("source"));
        assertEquals(TestGame.server().prefix() + "pay/page/" + order.get("order_id"), shadowOf(web).getLastLoadedUrl());
        // the page reports through "js" that it is not paid: both screens close, the game gets nothing
        ((PayWebActivity) shadowOf(web).getJavascriptInterface("js")).onPayResult(JediThirdPay.CODE_UNPAID);
        // Not paid: a toast shows and the web pay screen finishes.
        awaitToast("支付未完成");
        assertTrue(weixin.isFinishing());
        assertFalse(gameGotSuccess(33));

        // orderId is replaced by this second order, so lastServerOrder below matches this one.
        pay("12", 34).findViewById(id("jd_pay_epay")).performClick();
        WebView epay = TestGame.open(JediActivityEpay.class).findViewById(id("jd_epay_webview"));
        TestGame.await(() -> shadowOf(epay).getLastLoadedUrl() != null);
        assertEquals(TestGame.server().prefix() + "pay/page/" + lastServerOrder().get("order_id"), shadowOf(epay).getLastLoadedUrl());
    }

    @Test
    public void serverErrorShowsItsMsgAndClosingReportsNotPaid() throws Exception {
        // A zero amount is refused by the server, whose message shows as a toast while the home
        // stays open.
        JediActivityPayHome home = pay("0", 35);
        home.findViewById(id("jd_pay_alipay")).performClick();
        awaitToast("支付金额错误");
        assertFalse(home.isFinishing());

        // Closing the home reports cancelled, and the game gets no success.
        home.findViewById(id("jd_pay_close")).performClick();
        awaitToast("支付已取消");
        assertTrue(home.isFinishing());
        assertFalse(gameGotSuccess(35));
    }
}
