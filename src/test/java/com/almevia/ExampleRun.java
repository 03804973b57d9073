/*
 * Drives one first start end to end and prints what each screen shows. TestGame.launch brings the
 * game activity up against the StandInServer, PlatformBase.login leads to the pre-login screen,
 * and its register button leads to the register screen. A generated account and password are
 * submitted there, and the test waits for Lua to receive a call and for a dialog to show, then
 * prints that dialog's text. find looks views up by resource name, show names an activity and
 * dumps its window, and print walks the view tree for visible text.
 */
package com.almevia;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.almevia.platform.ActivityPreLogin;
import com.almevia.platform.ActivityRegist;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app in its host, from the launcher, against the stand-in server: mvn -B test -Dtest=ExampleRun.
 * Prints what each screen shows on the way to a first login.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void firstStart() {
        System.out.println("stand-in server at " + TestGame.server().prefix());
        // launch resets the platform's static state first, so this run behaves like a fresh
        // process even after other tests in the same JVM.
        AppActivity game = TestGame.launch();
        System.out.println("splash video played to its end; game activity: " + game.getClass().getName()
                + ", platform " + PlatformBase.PlatformGetName());

        // The number passed to login is the prefix that the Lua calls recorded in
        // Cocos2dxLuaJavaBridge.functionCalls start with.
        PlatformBase.login(1);
        ActivityPreLogin preLogin = TestGame.open(ActivityPreLogin.class);
        show(preLogin);
        find(preLogin, "jd_btnRegist").performClick();
        ActivityRegist regist = TestGame.open(ActivityRegist.class);
        show(regist);
        ((EditText) find(regist, "jd_editTextAccount")).setText("player" + (System.currentTimeMillis() % 100000));
        ((EditText) find(regist, "jd_editTextPwd")).setText("secret1");
        // The register answer comes from the server on another thread, so nothing has reached Lua
        // right after the click.
        find(regist, "jd_btnRegist").performClick();
        // await pumps the main looper until at least one Lua function call is recorded, and fails
        // after 5 s.
        TestGame.await(() -> !Cocos2dxLuaJavaBridge.functionCalls.isEmpty());
        System.out.println("Lua got: " + Cocos2dxLuaJavaBridge.functionCalls);
        // Checks both that a dialog exists and that it is showing, because a dialog from earlier
        // could still be the latest one.
        TestGame.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog entry = ShadowDialog.getLatestDialog();
        System.out.println("== real-name dialog");
        print(entry.getWindow().getDecorView(), "  ");
        // Runs tasks left on the main looper, so any bridge calls they post are included in the
        // final print.
        TestGame.idle();
        System.out.println("Lua bridge got: " + Cocos2dxLuaJavaBridge.globalCalls);
    }

    private static View find(Activity activity, String name) {
        // Ids are resolved by name at run time, because the resource id constants are not
        // referenced here.
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only TextView subclasses with non-empty text print, which includes buttons and edit
        // fields. Children keep the same indent, so the output is a flat list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
