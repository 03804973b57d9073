/*
 * Starts the program as a person would and gives tests small helpers to drive it. server() starts
 * one StandInServer on a free port (port 0) on first use and returns it to every later caller.
 * launch() resets static SDK and recording state, writes the server's prefix into the app's
 * JEDI_URL_PREFIX metadata, plays the splash to its end and builds the game activity from the
 * intent the splash started. open() builds whichever activity was started next, await() polls a
 * condition while pumping the main looper, and setStatic() writes static fields by reflection.
 */
package com.almevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.VideoView;

import org.cocos2dx.lua.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the program as a person would (launcher → splash video → game activity) against the stand-in server. */
public final class TestGame {

    /**
     * Shared by every test in the JVM. It is created by the first server() call and is not stopped
     * here.
     */
    private static StandInServer sServer;

    private TestGame() {
    }

    /**
     * Synchronized, so two first callers cannot start two servers. If start fails, the field stays
     * null and the next call tries again.
     */
    public static synchronized StandInServer server() {
        if (sServer == null) {
            try {
                sServer = StandInServer.start(0);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return sServer;
    }

    /** The launcher's splash video plays to its end, then the game activity starts the platform. */
    public static AppActivity launch() {
        // Robolectric keeps static fields between tests: put the SDK singletons back as a new process has them.
        setStatic(com.almevia.platform.JediPlatform.class, "sInstance", null);
        setStatic(com.almevia.platform.JediPlatform.class, "isInited", false);
        setStatic(com.almevia.platform.JediPlatform.class, "isLogined", false);
        setStatic(com.almevia.platform.JediPlatform.class, "isFirstLogin", true);
        setStatic(com.almevia.platform.JediPlatform.class, "mUserInfo", null);
        setStatic(com.almevia.platform.LocalUser.class, "sLastLoginPwd", null);
        setStatic(org.cocos2dx.lua.ChannelServiceImpl.class, "channel", null);
        // The recordings are cleared, so counts taken later, such as successful Lua calls or
        // TalkingData events, only cover this launch.
        org.cocos2dx.lib.Cocos2dxLuaJavaBridge.functionCalls.clear();
        org.cocos2dx.lib.Cocos2dxLuaJavaBridge.globalCalls.clear();
        org.cocos2dx.lib.Cocos2dxLuaJavaBridge.released.clear();
        com.tendcloud.tenddata.TalkingDataGA.events.clear();

        Application app = RuntimeEnvironment.getApplication();
        try {
            // The metadata is written before SplashActivity is built, so code that reads
            // JEDI_URL_PREFIX during this launch sees this server's prefix.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString("JEDI_URL_PREFIX", server().prefix());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        VideoView video = splash.findViewById(app.getResources().getIdentifier("videoView", "id", app.getPackageName()));
        // Calling the completion listener directly ends the video at once; the listener receives
        // null in place of a MediaPlayer.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Runs anything the listener posted to the main looper before the started intent is read.
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".aftersplash", next.getAction());
        // The intent only names an action, so resolving it through the package manager checks that
        // the manifest maps that action to AppActivity.
        assertEquals(AppActivity.class.getName(),
                app.getPackageManager().resolveActivity(next, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        // AppActivity receives the splash's own intent; setup() takes it through create, start and
        // resume.
        return Robolectric.buildActivity(AppActivity.class, next).setup().get();
    }

    /** The next activity that the program started must be cls: it is created and resumed. */
    public static <T extends Activity> T open(Class<T> cls) {
        // Idles first, so a start that was posted to the looper is recorded before it is read.
        idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so each started activity can be opened once.
        assertNotNull("no activity started, expected " + cls.getSimpleName(), next);
        // getComponent must be set, so the started intent has to name its class explicitly.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Runs the main looper (and lets background requests finish) until cond holds, 5 s at most. */
    public static void await(BooleanSupplier cond) {
        // The deadline is 5000 ms. The condition is checked right after each idle, so a condition
        // that already holds returns without sleeping.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not reached in 5 s");
            try {
                // The 20 ms pause lets background threads, such as HTTP requests to the server,
                // make progress between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        // Runs every task queued on the main looper, including tasks posted by background threads
        // before this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void setStatic(Class<?> cls, String name, Object value) {
        try {
            // getDeclaredField only sees fields declared by cls itself, not inherited ones.
            // Passing null to set requires the field to be static.
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
