/*
 * Exercises the platform SDK's screens end to end from a fresh launch. Each test starts the game
 * through TestGame, opens each screen from the intent the code started, fills and clicks views
 * found by resource name, and waits for answers from the StandInServer. Success is read from
 * Cocos2dxLuaJavaBridge.functionCalls, whose entries begin with the Lua function number given to
 * PlatformBase.login and carry a JSON result. Server effects are read through PlatformService
 * (sent SMS codes, recorded events) or by posting forms to the server directly, as another device
 * or the pay SDK would. Each test uses its own account names, because the server is shared by
 * every test in the JVM.
 */
package com.almevia.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almevia.PlatformBase;
import com.almevia.TestGame;
import com.tendcloud.tenddata.TalkingDataGA;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.PlatformService;

/** The platform SDK (login, register, accounts, password, phone, icon, user center, GM, pay log, role) from the game's start. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    /**
     * Form fields naming the app, added to direct register, feedback and pay requests; the events
     * asserted later carry the same app_id.
     */
    private static final String APP = "app_id=p20_jedi&app_key=p20_jedi_key";

    @Test
    public void registerOnFirstStartThenAutoLoginWithSavedAccount() throws Exception {
        // Counted before launch, because server events are not cleared between tests; the end
        // checks that each count grew by one.
        int activations = events("deviceActivate "), regists = events("deviceRegist ");
        TestGame.launch();
        PlatformBase.login(1);
        click(TestGame.open(ActivityPreLogin.class), "jd_btnRegist");
        ActivityRegist regist = TestGame.open(ActivityRegist.class);
        // "ab" has 2 characters, outside the 6 to 20 named in the toast, so the register screen
        // refuses it before sending anything.
        type(regist, "jd_editTextAccount", "ab");
        type(regist, "jd_editTextPwd", "secret1");
        click(regist, "jd_btnRegist");
        assertEquals("账号需为6-20位字母或数字", ShadowToast.getTextOfLatestToast());
        // A direct login confirms that the short account was never created on the server.
        assertTrue(post("platform", "func=login&account=ab&pwd=secret1").contains("账号不存在"));
        // Opening the agreement leaves the register screen alive, so the same regist instance is
        // typed into again below.
        click(regist, "jd_textAgreement");
        ActivityAgreement agreement = TestGame.open(ActivityAgreement.class);
        assertEquals(PlatformConst.URL_AGREEMENT, shadowOf(this.<android.webkit.WebView>v(agreement, "jd_webView1")).getLastLoadedUrl());

        // Only the account changes; the password field still holds "secret1".
        type(regist, "jd_editTextAccount", "newbie01");
        click(regist, "jd_btnRegist");
        // Exactly one successful answer to Lua function 1 has been recorded since launch cleared
        // the list.
        TestGame.await(() -> successes(1) == 1);
        assertTrue(regist.isFinishing());
        assertEquals("newbie01", JediPlatform.mUserInfo.getUserAccount());
        // After login, the SDK keeps a floating icon in a private field, which is read here by
        // reflection.
        assertNotNull(field(JediPlatform.getInstance(), "mViewFloatIcon"));
        // The device activation and registration flags are set by background reports, so they are
        // awaited rather than asserted.
        TestGame.await(() -> LocalUser.sDeviceActivate && LocalUser.sDeviceRegist);

        // launch clears JediPlatform's statics and LocalUser.sLastLoginPwd, but not the rest of
        // LocalUser, so the account from the first start is still known.
        TestGame.launch();                       // next start: the saved account logs in by itself
        PlatformBase.login(2);
        ActivityLogin login = TestGame.open(ActivityLogin.class);
        click(opened(ActivityBindPhone.class), "jd_btnClose");
        assertTrue(login.isFinishing());   // the day's bind-phone prompt
        // Counts function 2, the number passed to this second login; launch has cleared the
        // earlier function 1 entries.
        TestGame.await(() -> successes(2) == 1);
        assertTrue(Cocos2dxLuaJavaBridge.functionCalls.get(0).contains("\"account\":\"" + JediPlatform.getInstance().getPlatformUid()));
        // One more of each event over the whole test means the second start reported neither
        // activation nor registration again.
        assertEquals(activations + 1, events("deviceActivate "));
        assertEquals(regists + 1, events("deviceRegist "));
    }

    @Test
    public void wrongPasswordThenSavedAccountsListAfterLogoutAndRealVerify() throws Exception {
        // Both accounts exist only on the server, so the app has no local record of them until it
        // logs in with them.
        post("platform", "func=regist&" + APP + "&account=saveda1&pwd=pwdA111");
        post("platform", "func=regist&" + APP + "&account=savedb1&pwd=pwdB111");
        ActivityLogin login = firstLogin("saveda1", "wrong00");
        TestGame.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login keeps the screen open, so logIn retries on this same instance.
        assertFalse(login.isFinishing());
        logIn(login, "saveda1", "pwdA111", true);

        PlatformBase.logout();
        // false: no prompt is expected after this second login in the same run.
        logIn(TestGame.open(ActivityLogin.class), "savedb1", "pwdB111", false);
        // One success for each account, both on function 1, since the single launch.
        assertEquals(2, successes(1));
        assertEquals("savedb1", JediPlatform.mUserInfo.getUserAccount());

        PlatformBase.logout();
        login = TestGame.open(ActivityLogin.class);
        click(login, "btnListAccount");
        // pop is a private PopupWindow whose content view is the saved accounts list.
        ListView list = (ListView) this.<PopupWindow>field(login, "pop").getContentView();
        // Both accounts that logged in were saved.
        assertEquals(2, list.getAdapter().getCount());
        // row() builds a fresh row from the adapter; its close button removes that account from
        // the adapter and from LocalUser.sLocalUsers.
        row(list, 1).findViewById(id("jd_close_row")).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, LocalUser.sLocalUsers.length());
        // Picking the remaining row fills both fields, which shows that the password was saved
        // with the account.
        row(list, 0).findViewById(id("jd_text_account")).performClick();
        assertEquals("saveda1", text(login, "jd_editTextAccount"));
        assertEquals("pwdA111", text(login, "jd_editTextPwd"));

        click(login, "textViewRealVerify");
        ActivityRealVerify verify = TestGame.open(ActivityRealVerify.class);
        assertEquals("账号：saveda1", text(verify, "jd_textview_account"));
        type(verify, "jd_editRealName", "张三");
        // A 10-digit number fails the screen's own check before any request; the 18-character
        // number below passes it.
        type(verify, "jd_editIdNumber", "1101051949");
        click(verify, "jd_btnSubmit");
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        type(verify, "jd_editIdNumber", "11010519491231002X");
        click(verify, "jd_btnSubmit");
        TestGame.await(() -> verify.isFinishing() && "实名认证成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful verification, the login screen is started again.
        opened(ActivityLogin.class);
    }

    @Test
    public void bindPhoneAtPromptThenFindPassword() throws Exception {
        post("platform", "func=regist&" + APP + "&account=finder01&pwd=oldpwd1");
        // With a null account, logIn only waits for the typed login to finish; false leaves the
        // prompt open for the binding below.
        logIn(firstLogin("finder01", "oldpwd1"), null, null, false);
        ActivityBindPhone bind = opened(ActivityBindPhone.class);
        // 7 digits are refused locally; the 11-digit number below is accepted.
        type(bind, "jd_editTextPhoneNumber", "1390000");
        click(bind, "jd_btnGetVerifyCode");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(bind, "jd_editTextPhoneNumber", "13900000001");
        click(bind, "jd_btnGetVerifyCode");
        // The server records each code it would text, and sms() reads the latest one for that
        // phone.
        TestGame.await(() -> sms("13900000001") != null);
        type(bind, "jd_editTextVerifyCode", sms("13900000001"));
        click(bind, "jd_btnBindPhone");
        // logIn did not wait for the login success; here the test waits until function 1 has
        // recorded one.
        TestGame.await(() -> successes(1) == 1);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        PlatformBase.logout();
        ActivityLogin login = TestGame.open(ActivityLogin.class);
        click(login, "textViewForgetPwd");
        ActivityFindPwd find = TestGame.open(ActivityFindPwd.class);
        // With the account field empty, the screen refuses before sending anything.
        click(find, "jd_btnGetVerifyCode");
        assertEquals("请输入游戏账号!", ShadowToast.getTextOfLatestToast());
        type(find, "jd_editTextAccount", "finder01");
        click(find, "jd_btnGetVerifyCode");
        // After the server answers, the new-password screen opens for the typed account.
        ActivityNewPwd newPwd = opened(ActivityNewPwd.class);
        assertEquals("账号：finder01", text(newPwd, "jd_textview_account"));
        // Picks a code that differs from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(newPwd, "jd_editVerifyCode", "000000".equals(sms("13900000001")) ? "111111" : "000000");
        type(newPwd, "jd_editNewPwd1", "newpwd1");
        type(newPwd, "jd_editNewPwd2", "newpwd1");
        click(newPwd, "jd_btnNewPwd");
        TestGame.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(newPwd, "jd_editVerifyCode", sms("13900000001"));
        click(newPwd, "jd_btnNewPwd");
        // A successful change finishes the new-password screen and, as asserted next, the
        // find-password screen as well.
        TestGame.await(newPwd::isFinishing);
        assertTrue(find.isFinishing());
        // The login screen left open after logout is reused, and the second success on function 1
        // comes from the new password.
        logIn(login, "finder01", "newpwd1", false);
        assertEquals(2, successes(1));
    }

    @Test
    public void floatingIconMenuOpensUserCenterForPasswordAndPhone() throws Exception {
        post("platform", "func=regist&" + APP + "&account=center01&pwd=center1");
        // The prompt after this first login is closed, which leaves the floating icon in place.
        logIn(firstLogin("center01", "center1"), null, null, true);
        FloatView icon = field(JediPlatform.getInstance(), "mViewFloatIcon");
        View menu = icon.getMenuView();
        // Down at (10,10), move to (300,200), up there. The icon ends in the right half, so its x
        // snaps to the screen width minus 10, and a drag does not open the menu.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_MOVE, 300, 200);
        touch(icon, MotionEvent.ACTION_UP, 300, 200);       // dragged to the right half: snaps to the edge
        // windowManagerParams is a static field of FloatView, read without an instance.
        assertEquals(icon.getResources().getDisplayMetrics().widthPixels - 10, FloatView.windowManagerParams.x);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        // A move of 2 px between down and up counts as a tap.
        touch(icon, MotionEvent.ACTION_UP, 12, 12);         // a tap shows the menu
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The controller is kept, so the user center can later be paused and resumed to refresh
        // what it shows.
        ActivityController<ActivityUserCenter> center = userCenter();
        assertEquals("安全等级：低", text(center.get(), "jd_text_safelevel"));
        // In this file, user center rows are 0 password, 1 phone, 2 pay log, 3 forum and 4 GM.
        choose(center.get(), 0);
        ActivityUserChangePwd change = TestGame.open(ActivityUserChangePwd.class);
        type(change, "jd_editTextOldPwd", "center1");
        type(change, "jd_editNewPwd1", "center2");
        // The two new passwords differ, so the screen refuses locally.
        type(change, "jd_editNewPwd2", "center3");
        click(change, "jd_btnChangePwd");
        assertEquals("两次密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
        type(change, "jd_editNewPwd2", "center2");
        click(change, "jd_btnChangePwd");
        TestGame.await(change::isFinishing);
        // The saved last login password follows the change.
        assertEquals("center2", LocalUser.sLastLoginPwd);
        // The server now rejects the old password.
        assertTrue(post("platform", "func=login&account=center01&pwd=center1").contains("密码错误"));

        choose(center.get(), 1);
        ActivityUserbindPhone bind = TestGame.open(ActivityUserbindPhone.class);
        type(bind, "jd_editPhone", "13700000002");
        click(bind, "jd_btnGetCode");
        TestGame.await(() -> sms("13700000002") != null);
        type(bind, "jd_editVerifyCode", sms("13700000002"));
        click(bind, "jd_bindPhone");
        TestGame.await(bind::isFinishing);
        // The safety level shown is checked again after pause and resume, by which time it has
        // picked up the bound phone.
        center.pause().resume();
        assertEquals("安全等级：高", text(center.get(), "jd_text_safelevel"));

        // With a phone bound, row 1 now opens the unbind screen.
        choose(center.get(), 1);
        ActivityUserUnbindPhone unbind = TestGame.open(ActivityUserUnbindPhone.class);
        type(unbind, "jd_editPhone", "13700000002");
        // The current code is remembered, so the wait below only passes once a new code has been
        // sent.
        String bindCode = sms("13700000002");
        click(unbind, "jd_btnGetCode");
        TestGame.await(() -> !bindCode.equals(sms("13700000002"))
                && "验证码已发送至137****0002".equals(ShadowToast.getTextOfLatestToast()));
        type(unbind, "jd_editVerifyCode", sms("13700000002"));
        click(unbind, "jd_btnUnbind");
        TestGame.await(unbind::isFinishing);
        // With no phone bound, user info holds "0".
        assertEquals("0", JediPlatform.mUserInfo.getUserPhone());

        // The menu's hide button hides the icon itself.
        menu.findViewById(id("jd_btn_hide")).performClick();
        assertEquals(View.INVISIBLE, icon.getVisibility());
    }

    @Test
    public void gmFeedbackIsSentAndListedInMyQuestions() throws Exception {
        post("platform", "func=regist&" + APP + "&account=asker001&pwd=asker01");
        logIn(firstLogin("asker001", "asker01"), null, null, true);
        choose(userCenter().get(), 4);
        ActivityGmCenter gm = TestGame.open(ActivityGmCenter.class);
        assertEquals("账号：asker001", text(gm, "jd_text_account"));
        GridView grid = v(gm, "jd_gm_grid_view");
        // Nine categories are shown; item 1 opens the category whose title is asserted next.
        assertEquals(9, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        ActivityGmQuestion question = TestGame.open(ActivityGmQuestion.class);
        assertEquals("充值问题", text(question, "jd_text_title"));
        click(question, "jd_btn_feedback");
        ActivityGmFeedback feedback = TestGame.open(ActivityGmFeedback.class);
        type(feedback, "jd_text_content", "充值没到账");
        click(feedback, "jd_btn_submit");
        // "充值没到账" has 5 characters, under the 10 the toast asks for, so it is refused locally.
        assertEquals("请输入至少10个字符。", ShadowToast.getTextOfLatestToast());
        type(feedback, "jd_text_content", "昨天充值的礼包一直没有到账，请帮忙查看");
        click(feedback, "jd_btn_submit");
        TestGame.await(feedback::isFinishing);
        UserInfo user = JediPlatform.mUserInfo;
        // PAGE more questions are posted with the user's token, so there are PAGE + 1 in all and a
        // second page is needed.
        for (int i = 1; i <= PlatformService.PAGE; i++) {
            post("platform", "func=addFeedback&" + APP + "&uid=" + user.getUserId() + "&token=" + user.getUserToken()
                    + "&content=second+page+question+" + i);
        }

        click(question, "jd_btn_myquestion");
        ActivityGmMyQuestion mine = TestGame.open(ActivityGmMyQuestion.class);
        // The first page fills exactly PAGE rows.
        TestGame.await(() -> mine.count == PlatformService.PAGE);
        ListView list = v(mine, "jd_list_pay");
        // The second page must be asked for only once, so the count ends at PAGE + 1 and stays
        // there.
        moreTwice(mine, list, mine.count);
        TestGame.await(() -> mine.count == PlatformService.PAGE + 1);
        assertStays(() -> mine.count == PlatformService.PAGE + 1);
        // The app's question was sent first and shows in the last row, PAGE, so the list is
        // ordered newest first.
        assertEquals("昨天充值的礼包一直没有到账，请帮忙查看", text(row(list, PlatformService.PAGE), "jd_text_title"));
        assertEquals("等待处理", text(row(list, 0), "jd_text_state"));
        list.performItemClick(null, 0, 0);
        ActivityGmMyQuestionDetail detail = TestGame.open(ActivityGmMyQuestionDetail.class);
        // The detail screen for the first row pages the same way.
        TestGame.await(() -> detail.count == PlatformService.PAGE);
        moreTwice(detail, v(detail, "jd_list_pay"), detail.count);
        TestGame.await(() -> detail.count == PlatformService.PAGE + 1);
        assertStays(() -> detail.count == PlatformService.PAGE + 1);
    }

    @Test
    public void payLogIsPagedWithOrderDetailsAndForumLoads() throws Exception {
        post("platform", "func=regist&" + APP + "&account=payer001&pwd=payer01");
        logIn(firstLogin("payer001", "payer01"), null, null, true);
        String uid = JediPlatform.getInstance().getPlatformUid();
        // 12 orders, with fees in fen: 600 for orders 1 to 10, 150 for order 11 and 50 for order
        // 12. These show as "6元", "1.50元" and "0.50元", with gift12 first.
        for (int i = 1; i <= 12; i++) {
            post("pay/alipay", APP + "&cp_uid=" + uid + "&cp_order_id=cp" + i + "&cp_product_name=gift" + i + "&cp_pay_fee=" + (i == 12 ? 50 : i == 11 ? 150 : 600));
        }
        ActivityUserCenter center = userCenter().get();
        choose(center, 2);
        ActivityUserPayLog log = TestGame.open(ActivityUserPayLog.class);
        TestGame.await(() -> log.count == PlatformService.PAGE);
        ListView list = v(log, "jd_list_pay");
        // Requests now go to a path the server answers with 404, so the next page request fails.
        PlatformConst.setUrlPrefix(TestGame.server().prefix() + "down/");   // the server answers 404 ...
        moreTwice(log, list, log.count);
        TestGame.await(() -> "Error http code:404".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(100);                                                  // (onError follows the toast)
        PlatformConst.setUrlPrefix(TestGame.server().prefix());             // ... and the page is asked again
        // The same scroll asks for the page again, so the earlier failure must not have counted it
        // as loaded.
        moreTwice(log, list, log.count);
        TestGame.await(() -> log.count == 12);
        assertStays(() -> log.count == 12);
        // Once every order is loaded, the "more" footer is removed.
        assertEquals(0, list.getFooterViewsCount());
        assertEquals("gift12", text(row(list, 0), "jd_text_item_name"));
        assertEquals("0.50元", text(row(list, 0), "jd_text_item_money"));
        assertEquals("1.50元", text(row(list, 1), "jd_text_item_money"));
        assertEquals("6元", text(row(list, 2), "jd_text_item_money"));

        list.performItemClick(null, 1, 1);
        // Row 1 is gift11, 150 fen, whose dialog shows 1.50元.
        assertTrue(text(ShadowDialog.getLatestDialog().findViewById(id("jd_product_payMoney"))).endsWith("1.50元"));
        list.performItemClick(null, 0, 0);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("账号：payer001", text(details.findViewById(id("jd_product_account"))));
        assertTrue(text(details.findViewById(id("jd_product_name"))).endsWith("gift12"));
        assertEquals("支付方式：支付宝", text(details.findViewById(id("jd_product_paySource"))));
        // These orders were only posted, never paid, so they still show as being processed.
        assertEquals("支付状态：正在处理", text(details.findViewById(id("jd_product_payResult"))));

        choose(center, 3);
        ActivityUserForum forum = TestGame.open(ActivityUserForum.class);
        // The forum page is loaded from the server prefix plus "page/forum".
        assertEquals(TestGame.server().prefix() + "page/forum",
                shadowOf(this.<android.webkit.WebView>v(forum, "jd_epay_webview")).getLastLoadedUrl());
    }

    @Test
    public void roleInfoReachesTalkingDataAndEnterGameIsReported() throws Exception {
        post("platform", "func=regist&" + APP + "&account=roler001&pwd=roler01");
        logIn(firstLogin("roler001", "roler01"), null, null, true);
        String uid = JediPlatform.getInstance().getPlatformUid();
        // user_id carries the platform uid, and server_id 3 becomes part of the TalkingData
        // account.
        PlatformBase.submitRole("{\"server_id\":\"3\",\"server_name\":\"三服\",\"user_id\":" + uid
                + ",\"user_name\":\"勇者\",\"user_ulv\":12}", 1);
        // The TalkingData account is built as server_id, "_", uid.
        String account = "account 3_" + uid;
        assertTrue(TalkingDataGA.events.contains(account));
        assertTrue(TalkingDataGA.events.contains(account + " name 勇者"));
        assertTrue(TalkingDataGA.events.contains(account + " server 三服"));
        assertTrue(TalkingDataGA.events.contains(account + " level 12"));
        // Exactly one enterGame event with these fields reaches the server, reported in the
        // background.
        TestGame.await(() -> events("enterGame app_id=p20_jedi channel=hykb uid=" + uid + " role_id=" + uid + " server_id=3") == 1);
    }

    // ---- the program's start and the screens' views

    /** Starts the game with no saved account and types the account on the login screen reached from the first screen. */
    private ActivityLogin firstLogin(String account, String pwd) {
        TestGame.launch();
        PlatformBase.login(1);
        // From the pre-login screen this takes account login rather than register.
        click(TestGame.open(ActivityPreLogin.class), "jd_btnAccountLogin");
        ActivityLogin login = TestGame.open(ActivityLogin.class);
        type(login, "jd_editTextAccount", account);
        type(login, "jd_editTextPwd", pwd);
        click(login, "btnLogin");
        return login;
    }

    /** Logs in (null: as typed); prompt: the day's bind-phone prompt comes and is closed unbound. */
    private void logIn(ActivityLogin login, String account, String pwd, boolean closePrompt) {
        // Taken before acting, so the wait below is relative to earlier successes since launch.
        long before = successes(1);
        if (account != null) {
            type(login, "jd_editTextAccount", account);
            type(login, "jd_editTextPwd", pwd);
            click(login, "btnLogin");
        }
        // The login screen finishes once the server accepts the login.
        TestGame.await(login::isFinishing);
        if (closePrompt) click(opened(ActivityBindPhone.class), "jd_btnClose");
        // With a null account and no prompt, no wait is made here, and the caller waits for the
        // success itself after its own steps.
        if (closePrompt || account != null) TestGame.await(() -> successes(1) == before + 1);
    }

    private static long successes(int luaFunc) {
        // Counts while holding the list's monitor, so a writer that locks the list cannot change
        // it mid-count.
        synchronized (Cocos2dxLuaJavaBridge.functionCalls) {
            return Cocos2dxLuaJavaBridge.functionCalls.stream()
                    .filter(c -> c.startsWith(luaFunc + ":") && c.contains("\"result\":\"success\"")).count();
        }
    }

    /** The activity that the program starts once a request is answered. */
    private static <T extends Activity> T opened(Class<T> cls) {
        // peek leaves the intent in place; it only waits for the answer that starts an activity,
        // and open() then consumes it.
        TestGame.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return TestGame.open(cls);
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> cls) {
        TestGame.idle();
        // Like TestGame.open without checking the class, and it returns the controller so the
        // lifecycle can be driven later.
        return Robolectric.buildActivity(cls, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** The floating icon's menu opens the user center. */
    private static ActivityController<ActivityUserCenter> userCenter() throws Exception {
        FloatView icon = field(JediPlatform.getInstance(), "mViewFloatIcon");
        icon.getMenuView().findViewById(id("jd_btn_userCenter")).performClick();
        return start(ActivityUserCenter.class);
    }

    private static void choose(ActivityUserCenter center, int position) {
        ListView list = v(center, "jd_list_settings");
        // The position doubles as the item id, and no row view is passed.
        list.performItemClick(null, position, position);
    }

    /** Scrolled onto the "more" footer, and once more before that page came: the page is asked for once. */
    private static void moreTwice(AbsListView.OnScrollListener screen, ListView list, int rows) {
        // first 0, rows + 1 visible of rows + 1 total, meaning every row and the footer are on
        // screen.
        screen.onScroll(list, 0, rows + 1, rows + 1);
        // Each idle state after reaching the footer can ask for a page; the second arrives before
        // the first page is answered and must not ask again.
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** cond still holds once the requests in flight had time to be answered. */
    private static void assertStays(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // 300 ms lets answers still in flight arrive, then idle delivers them before the check.
        Thread.sleep(300);
        TestGame.idle();
        assertTrue(cond.getAsBoolean());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0, because only the action and coordinates
        // matter here.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        // Calls onTouchEvent directly, which bypasses dispatch and any touch listener.
        view.onTouchEvent(e);
        e.recycle();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row, independent of what is on
        // screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static int id(String name) {
        // Ids come from the SDK's ResourcesManager, looked up by name.
        return ResourcesManager.getViewId(RuntimeEnvironment.getApplication(), name);
    }

    private static <V extends View> V v(Activity a, String name) {
        return a.findViewById(id(name));
    }

    private static void type(Activity a, String name, String text) {
        ((EditText) v(a, name)).setText(text);
    }

    private static void click(Activity a, String name) {
        v(a, name).performClick();
    }

    private static String text(Activity a, String name) {
        return text(v(a, name));
    }

    private static String text(View row, String name) {
        return text(row.findViewById(id(name)));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        // Looks on the object's runtime class only, so the field must be declared there and not in
        // a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    // ---- the stand-in server

    private static String sms(String phone) {
        // Returns the latest code for the phone, or null before one is sent, which is why callers
        // await it.
        return TestGame.server().<PlatformService>service("platform").lastSms(phone);
    }

    private static int events(String part) {
        // Matches substrings; callers add a trailing space, as in "deviceActivate ", so a longer
        // event name that starts the same way does not count.
        return (int) TestGame.server().<PlatformService>service("platform").events().stream()
                .filter(e -> e.contains(part)).count();
    }

    /** A request from outside the app (another device, or the pay SDK's order). */
    private static String post(String path, String form) throws Exception {
        // Writing to the output stream turns the request into a POST with the form as its body.
        HttpURLConnection c = (HttpURLConnection) new URL(TestGame.server().prefix() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws on an error status, so a failing server answer fails the test
        // here.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
