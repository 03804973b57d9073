/*
 * Turns a broadcast that carries title, noticeStr and an optional noticeId into a local
 * notification. On Android O and later it creates the notification channel once per process,
 * guarded by the shared flag PlatformBase.localPushChannelInited. A tap either sends a localpush
 * action to the running app or starts the app fresh through its launcher intent.
 */
package com.elteren.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.almevia.PlatformBase;

import org.cocos2dx.lua.AppUtils;

public class PushReceiver extends BroadcastReceiver {

    /**
     * The same id names the channel created below and the channel the builder posts to.
     */
    public static final String CHANNEL_ID = "p20LocalPush"; //推送频道ID

    /**
     * Fallback id. The argument to getIntExtra is evaluated before the call, so the counter moves
     * on every broadcast (13170, then 13171) even when noticeId is supplied.
     */
    private static int sNotificationId = 13170; //默认通知序号，递增使用

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        //创建通知渠道
        if (!PlatformBase.localPushChannelInited && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "LocalPush", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("本地推送");
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            PlatformBase.localPushChannelInited = true;
        }

        PackageManager pm = null;
        Intent launchIntent = null;

        if (AppUtils.APP_IS_RUNNING) { //检测当前app进程是否在运行中
            // While the app runs, a tap sends an intent that carries only the action
            // packageName.localpush instead of relaunching.
            launchIntent = new Intent();
            launchIntent.setAction(context.getPackageName() + ".localpush");
        } else {
            //打开app全新启动，使用系统接口
            pm = context.getPackageManager();
            // getLaunchIntentForPackage returns null when the package has no launcher activity.
            launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        }
        //消息点击处理
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The PendingIntent above uses request code 0 for every notification, and
        // FLAG_UPDATE_CURRENT makes each new call update that one intent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(AppUtils.getDialogId(context, "drawable", "icon"))
                .setContentTitle(intent.getStringExtra("title")) //通知主题
                .setContentText(intent.getStringExtra("noticeStr")) //通知内容
                .setContentIntent(contentIntent)
                .setAutoCancel(true) // 单击通知后自动消失
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // A noticeId equal to one already shown replaces that notification instead of adding a
        // second one.
        mNotificationManager.notify(intent.getIntExtra("noticeId", sNotificationId++), builder.build()); //推送，第一参数为通知的id
    }
}
