/*
 * Robolectric tests that launch the game through TestGame and drive splash, startup, Lua helpers,
 * update, channel, push and analytics. Results are checked through Android shadows and through
 * event lists kept by TalkingDataGA, Cocos2dxLuaJavaBridge and the platform service from
 * TestGame.server(). Static state such as APP_IS_RUNNING and the cached channel carries over
 * between tests, so tests set what they depend on.
 */
package com.almevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.webkit.WebView;

import com.almevia.jedidata.JediData;
import com.almevia.platform.JediPlatform;
import com.elteren.push.PushReceiver;
import com.tendcloud.tenddata.TalkingDataGA;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.AppUpdate;
import org.cocos2dx.lua.AppUtils;
import org.cocos2dx.lua.ChannelServiceImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.PlatformService;
import standin.StandInServer;

/** The app layer: splash, game start, Lua utilities, update, channel, push, analytics. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Robolectric's application; tests read system services, resources and the package name from
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Volume is set to 5 before launch, and the splash must leave the music stream at 5.
     */
    @Test
    public void splashEndsInGameWithVolumeKeptAndRelaunchJustFinishes() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        TestGame.launch();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // FLAG_ACTIVITY_BROUGHT_TO_FRONT marks a relaunch into an existing task; the splash must
        // finish at once without inflating its video view, so the lookup returns null.
        Intent front = new Intent(app, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class, front).setup().get();
        assertTrue(again.isFinishing());
        assertNull(again.findViewById(app.getResources().getIdentifier("videoView", "id", app.getPackageName())));
    }

    /**
     * Launch must set the running flag and take platform name, channel and app ID from the build
     * settings; analytics events are matched as exact strings.
     */
    @Test
    public void gameStartInitsPlatformFromSettings() {
        TestGame.launch();
        assertTrue(AppUtils.APP_IS_RUNNING);
        assertEquals("jedi", PlatformBase.PlatformGetName());
        assertEquals("hykb", ChannelServiceImpl.getInstance().getPlatformChannel());
        assertEquals("p20_jedi", JediPlatform.getInstance().getAppId());
        assertTrue(TalkingDataGA.events.contains("init TD_P20_JEDI hykb"));
        assertTrue(TalkingDataGA.events.contains("onResume"));
    }

    @Test
    public void clipboardAndInAppUrlAnswerLua() {
        TestGame.launch();
        // Clipboard round trip: set with Lua callback 5, read with callback 6. The read answers
        // asynchronously, so the test waits, then expects callback 6 to be released.
        AppUtils.setClipText("邀请码 A1", 5);
        AppUtils.getClipText(6);
        TestGame.await(() -> Cocos2dxLuaJavaBridge.functionCalls.contains("6:邀请码 A1"));
        assertTrue(Cocos2dxLuaJavaBridge.functionCalls.contains("5:邀请码 A1"));
        assertTrue(Cocos2dxLuaJavaBridge.released.contains(6));

        // openUrlInApp must open WebViewActivity, and its WebView must have loaded exactly this
        // URL.
        String url = TestGame.server().prefix() + "page/forum";
        AppUtils.openUrlInApp(url);
        WebViewActivity web = TestGame.open(WebViewActivity.class);
        WebView view = web.findViewById(app.getResources().getIdentifier("my_webview", "id", app.getPackageName()));
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // onClose must finish the web activity.
        web.onClose();
        assertTrue(web.isFinishing());
    }

    @Test
    public void updateDownloadsTheFileAndAsksToInstall() throws Exception {
        AppActivity game = TestGame.launch();
        // In these dialogs the negative button starts the download. The first URL names a missing
        // file, so the download fails.
        AppUtils.callUpdate(TestGame.server().prefix() + "missing/p20.apk", 0, "apk", 6);
        TestGame.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestGame.await(() -> !AppUpdate.pBar.isShowing());   // a failed download closes the progress and says so
        assertEquals("下载失败，请检查网络重新下载", ShadowToast.getTextOfLatestToast());

        // The second URL exists; the prompt must start with the size text before its button is
        // clicked.
        AppUtils.callUpdate(TestGame.server().prefix() + "update/p20.apk", 0, "apk", 7);
        TestGame.idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().startsWith("新版本大小2.93KB"));
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // The install intent must carry the APK MIME type, a content URI under the package's
        // ".fileprovider" authority with read permission, and point to a file of UPDATE_SIZE bytes
        // in filesDir. The game activity finishes after handing off.
        TestGame.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());     // the installer reads it through the app's provider
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        assertEquals(StandInServer.UPDATE_SIZE, new File(game.getFilesDir(), install.getData().getLastPathSegment()).length());
        assertTrue(game.isFinishing());
    }

    @Test
    public void channelComesFromTheApkEntry() throws Exception {
        // A temporary zip with the empty entry META-INF/channel_store9 serves as the APK; the
        // channel is the entry name after "channel_".
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/channel_store9"));
            zip.closeEntry();
        }
        // The cached channel is cleared and sourceDir pointed at the zip, so getChannel reads this
        // file rather than a value left by another test.
        TestGame.setStatic(ChannelServiceImpl.class, "channel", null);
        app.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("store9", ChannelServiceImpl.getChannel(app));
    }

    @Test
    public void pushOpensTheRunningGameOrLaunchesTheApp() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first push arrives with the game not running and the second after launch; IDs 1 and
        // 2 keep the two notifications apart.
        AppUtils.APP_IS_RUNNING = false;
        app.sendBroadcast(push(1));
        TestGame.idle();
        TestGame.launch();
        app.sendBroadcast(push(2));
        TestGame.idle();

        // Not running: tapping opens SplashActivity. Running: the intent carries the package's
        // ".localpush" action instead.
        Notification launched = shadowOf(nm).getNotification(1);
        assertEquals("体力已满", shadowOf(launched).getContentTitle());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(launched.contentIntent).getSavedIntent().getComponent().getClassName());
        Notification running = shadowOf(nm).getNotification(2);
        assertEquals(app.getPackageName() + ".localpush", shadowOf(running.contentIntent).getSavedIntent().getAction());
    }

    /**
     * Builds the broadcast that PushReceiver reads: title, text and notification ID.
     */
    private Intent push(int id) {
        return new Intent(app, PushReceiver.class).putExtra("title", "体力已满")
                .putExtra("noticeStr", "快回来吧").putExtra("noticeId", id);
    }

    @Test
    public void analyticsReachTalkingData() {
        TestGame.launch();
        // Account and charge calls must appear as recorded TalkingData events carrying the account
        // and order ID.
        TalkingDataHelper.setAccount("3_1001");
        TalkingDataHelper.onChargeSuccess("order-9");
        assertTrue(TalkingDataGA.events.contains("account 3_1001"));
        assertTrue(TalkingDataGA.events.contains("chargeSuccess order-9"));

        // Platform login reaches the "platform" service asynchronously, so the test waits for the
        // event with app_id, channel and uid.
        JediData.JediDataPlatformLogin("77");
        PlatformService platform = TestGame.server().service("platform");
        TestGame.await(() -> platform.events().contains("platformLogin app_id=p20_jedi channel=hykb uid=77"));
    }
}
