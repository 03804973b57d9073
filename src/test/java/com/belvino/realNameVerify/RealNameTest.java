package com.belvino.realNameVerify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.almevia.JediRNVerifyHelper;
import com.almevia.PlatformBase;
import com.almevia.TestGame;
import com.almevia.platform.ActivityBindPhone;
import com.almevia.platform.ActivityLogin;
import com.almevia.platform.ActivityPreLogin;
import com.almevia.platform.pay.JediActivityPayHome;
import com.belvino.realNameVerify.activity.FailActivity;
import com.belvino.realNameVerify.activity.GuestPay;
import com.belvino.realNameVerify.activity.JediDialog;
import com.belvino.realNameVerify.activity.PayFull;
import com.belvino.realNameVerify.activity.PayOrderLimit;
import com.belvino.realNameVerify.activity.SuccessActivity;
import com.belvino.realNameVerify.activity.VerifyAgainActivity;
import com.belvino.realNameVerify.activity.VerifyDialogNoGuest;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import standin.VerifyService;

/** Real-name verification and anti-addiction against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    private static int sAccounts;
    private final Application app = RuntimeEnvironment.getApplication();
    private final JediRNVerifyHelper helper = JediRNVerifyHelper.getInstance();
    private final VerifyService server = TestGame.server().service("verify");

    @After
    public void settingsBack() {
        server.isOpen = 1;
        server.isOpenTs = 1;
        server.allowGuest = 1;
    }

    @Test
    public void verificationOffOrRefusedAndAntiAddictionAloneAnswerTheGame() throws Exception {
        server.isOpen = 0;
        server.isOpenTs = 0;
        TestGame.launch();
        JSONObject r = record(() -> helper.beforeEnterGameQuery(account()));
        assertEquals("{\"prevent_addiction\":0,\"ts\":0,\"ol_time\":0,\"verified\":0,\"can_ol_time\":0,\"age\":0,\"total_pay\":0}",
                r.toString());

        TestGame.launch();                       // a query the server refuses (sign error) gets the same record
        TestGame.setStatic(JediRNVerifyHelper.class, "key", "not-the-key");
        assertEquals(r.toString(), record(() -> helper.beforeEnterGameQuery(account())).toString());

        server.isOpenTs = 1;                     // no verification but anti-addiction: the guest's time
        TestGame.launch();
        r = record(() -> helper.beforeEnterGameQuery(account()));
        assertEquals(1, r.getInt("prevent_addiction"));
        assertEquals(0, r.getInt("verified"));
        assertEquals(60, r.getInt("can_ol_time"));
    }

    @Test
    public void unverifiedUserFillsTheFormAndTheGameGetsAge17() throws Exception {
        String account = account();
        JSONObject r = verifyThroughForm(account, 17);
        assertEquals(1, r.getInt("verified"));
        assertEquals(17, r.getInt("age"));
        assertTrue(r.getInt("can_ol_time") > 0);
        assertFalse(VerifyDialogNoGuest.sDialog.isShowing());
        // known from now on: the next query answers at once
        TestGame.launch();
        assertEquals(17, record(() -> helper.beforeEnterGameQuery(account)).getInt("age"));
    }

    @Test
    public void verifiedAdultsDataReachesTheGameAtLogin() throws Exception {
        String name = "adult" + System.nanoTime() % 100000;
        HttpURLConnection c = (HttpURLConnection) new URL(TestGame.server().prefix() + "platform").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("func=regist&app_id=p20_jedi&app_key=p20_jedi_key&account=" + name + "&pwd=pwd12345").getBytes());
        assertEquals(HttpURLConnection.HTTP_OK, c.getResponseCode());
        TestGame.launch();
        PlatformBase.login(1);
        TestGame.open(ActivityPreLogin.class).findViewById(id("jd_btnAccountLogin")).performClick();
        Activity login = TestGame.open(ActivityLogin.class);
        ((TextView) login.findViewById(id("jd_editTextAccount"))).setText(name);
        ((TextView) login.findViewById(id("jd_editTextPwd"))).setText("pwd12345");
        login.findViewById(id("btnLogin")).performClick();
        TestGame.await(login::isFinishing);
        TestGame.open(ActivityBindPhone.class).findViewById(id("jd_btnClose")).performClick();
        verifyOnForm(30);                         // login → real-name query → entry dialog → form

        TestGame.launch();                        // next start: the saved account logs in, the server knows the age
        JSONObject r = record(() -> {
            PlatformBase.login(2);
            TestGame.open(ActivityLogin.class);
        });
        assertEquals(1, r.getInt("verified"));
        assertEquals(30, r.getInt("age"));
        assertEquals(-1, r.getInt("can_ol_time"));
        assertTrue(Cocos2dxLuaJavaBridge.functionCalls.get(0).startsWith("2:{\"result\":\"success\""));
        assertFalse(ShadowDialog.getLatestDialog() instanceof JediDialog);
    }

    @Test
    public void noGuestsGoStraightToTheFormWhoseChecksKeepRegisterDisabled() {
        server.allowGuest = 0;
        TestGame.launch();
        helper.beforeEnterGameQuery(account());
        TestGame.await(() -> ShadowDialog.getLatestDialog() instanceof VerifyDialogNoGuest);
        Dialog form = ShadowDialog.getLatestDialog();
        View register = view(form, "Register");
        assertFalse(register.isEnabled());
        type(form, "Name", "李四");
        type(form, "idCard", id(20).substring(1));
        assertFalse(register.isEnabled());
        type(form, "idCard", id(20));
        type(form, "Mobile", "1380013800");
        assertFalse(register.isEnabled());
        type(form, "Mobile", "13800138000");
        assertTrue(register.isEnabled());
        type(form, "Name", "");
        assertFalse(register.isEnabled());

        String bad = id(20);
        type(form, "Name", "李四");
        type(form, "idCard", bad.substring(0, 17) + (bad.charAt(17) == '1' ? '2' : '1'));
        register.performClick();
        awaitStarted();
        TestGame.open(FailActivity.class).findViewById(id("jd_fail_back")).performClick();
        assertTrue(form.isShowing());
    }

    @Test
    public void guestPlaysWhileTimeIsLeftThenMustVerifyAgain() throws Exception {
        String account = account();
        TestGame.launch();
        helper.beforeEnterGameQuery(account);
        JSONObject r = record(() -> view(entryDialog(), "jd_verify_later").performClick());
        assertEquals(0, r.getInt("verified"));
        assertEquals(60, r.getInt("can_ol_time"));

        // play time upload (signed, flag 1 for a guest) is kept by the server
        PlatformBase.uploadPlayTsToServer(1000, 61);
        query(account, j -> j.optInt("ol_time") == 61);

        TestGame.launch();
        helper.beforeEnterGameQuery(account);
        Dialog entry = entryDialog();
        assertEquals(View.GONE, view(entry, "jd_verify_later").getVisibility());
        view(entry, "jd_verify_abandon").performClick();
        awaitStarted();
        Activity again = TestGame.open(VerifyAgainActivity.class);
        r = record(() -> again.findViewById(id("jd_again_cancel")).performClick());
        assertEquals(-1, r.getInt("can_ol_time"));
        assertEquals(0, r.getInt("verified"));

        helper.visitorLogin("PlatformRealNameData");
        awaitStarted();
        TestGame.open(VerifyAgainActivity.class).findViewById(id("jd_again_ensure")).performClick();
        TestGame.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VerifyDialogNoGuest);
    }

    @Test
    public void payLimitsForMinorsAndGuests() throws Exception {
        TestGame.launch();
        String guest = account();
        helper.beforeEnterGameQuery(guest);
        record(() -> view(entryDialog(), "jd_verify_later").performClick());
        pay(6);
        TestGame.open(GuestPay.class);

        verifyThroughForm(account(), 15);
        pay(60);
        TestGame.open(PayOrderLimit.class);

        String minor = account();
        verifyThroughForm(minor, 17);
        helper.uploadPayFeeToServer(350);
        query(minor, j -> j.optInt("total_pay") == 350);
        pay(60);
        TestGame.open(PayFull.class);

        verifyThroughForm(account(), 40);
        pay(648);
        TestGame.open(JediActivityPayHome.class);
    }

    // ---- helpers ----

    private static String account() {
        return "rn" + System.nanoTime() % 100000 + "_" + (++sAccounts);
    }

    /** A valid 18-digit ID (GB 11643 check digit) of someone who turned `age` yesterday. */
    private static String id(int age) {
        String first = "110101" + LocalDate.now().minusYears(age).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (first.charAt(i) - '0') * w[i];
        return first + "10X98765432".charAt(sum % 11);
    }

    private JSONObject verifyThroughForm(String account, int age) throws Exception {
        TestGame.launch();
        helper.beforeEnterGameQuery(account);
        return verifyOnForm(age);
    }

    private JSONObject verifyOnForm(int age) throws Exception {
        Dialog form = openForm();
        type(form, "Name", "张三");
        type(form, "idCard", id(age));
        assertTrue(view(form, "Register").isEnabled());
        JSONObject r = record(() -> view(form, "Register").performClick());
        awaitStarted();
        TestGame.open(SuccessActivity.class);
        return r;
    }

    private Dialog entryDialog() {
        TestGame.await(() -> ShadowDialog.getLatestDialog() instanceof JediDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private Dialog openForm() {
        view(entryDialog(), "jd_verify_now").performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form instanceof VerifyDialogNoGuest && form.isShowing());
        return form;
    }

    private void pay(int yuan) throws Exception {
        PlatformBase.pay("{\"order_id\":\"o" + yuan + "\",\"order_money\":\"" + yuan + "\",\"product_id\":1,\"product_name\":\"钻石\"}", 9);
        TestGame.idle();
    }

    /** Asks the settings query until the game's record matches (uploads travel on their own thread). */
    private JSONObject query(String account, Predicate<JSONObject> wanted) throws Exception {
        for (int i = 0; i < 20; i++) {
            JSONObject r = record(() -> PlatformBase.fromSettingQuery(account));
            if (wanted.test(r)) return r;
            Thread.sleep(50);
        }
        fail("server never reported the upload");
        return null;
    }

    /** Runs the action and returns the next "realname" record that reaches the game's bridge. */
    private JSONObject record(Runnable action) throws Exception {
        int before = records().size();
        action.run();
        TestGame.await(() -> records().size() > before);
        List<JSONObject> all = records();
        return all.get(all.size() - 1);
    }

    private static List<JSONObject> records() {
        List<JSONObject> out = new ArrayList<>();
        try {
            for (String call : new ArrayList<>(Cocos2dxLuaJavaBridge.globalCalls)) {
                JSONObject j = new JSONObject(call.substring(call.indexOf(':') + 1));
                if (call.startsWith("PlatformCallback:") && j.getString("type").equals("realname")) {
                    out.add(new JSONObject(j.getString("data")));
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return out;
    }

    private void awaitStarted() {
        TestGame.await(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private View view(Dialog d, String name) {
        return d.findViewById(id(name));
    }

    private void type(Dialog d, String name, String text) {
        ((TextView) view(d, name)).setText(text);
    }
}
