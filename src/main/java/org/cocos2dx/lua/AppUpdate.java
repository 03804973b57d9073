/*
 * Offers an in-app APK update for a Cocos2d-x Lua game. init stores the activity, relaxes
 * StrictMode and deletes any earlier download. callUpdate records a Lua callback and a force flag,
 * then on the UI thread reads the download size and shows a dialog with that size and the network
 * type. The user then either downloads to the app's files directory behind a progress dialog,
 * ending in the system installer, or cancels. Static fields such as sActivity, sFilePath, pBar and
 * httpConnection carry state between these steps, so init has to run before callUpdate.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AppUpdate
{
	/**
	 * File name added to the app's files directory to form sFilePath.
	 */
	public static String lastString = "/mj.apk";
	private static String sFilePath;
	/**
	 * Set from getContentLength, which gives -1 when the server sends no length.
	 */
	public static int fileLengthBytes = 0;
	private static HttpURLConnection httpConnection;
	public static ProgressDialog pBar;
	private static Activity sActivity;

	/**
	 * Lua function handle to call when the update is declined; 0 means none is held.
	 */
	private static int sLuaFuncContinue;
	private static int forceUpdate;

	public static void init(Activity act)
	{
		// On API 9 and below nothing here runs, and sActivity stays null.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			sActivity = act;
			// goUpdateUrl calls getContentLength, which connects, on the UI thread; permitAll
			// stops StrictMode from rejecting that.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
			// Removes an APK left over from an earlier download.
			callNoUpdate();
		}
	}

	public static void callUpdate(final String url,final int isForce,  String desc, int luaFunc)
	{
		sLuaFuncContinue = luaFunc;
		forceUpdate = isForce;
		sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				goUpdateUrl(sActivity, url);
			}
		});
	}

	public static void callNoUpdate()
	{
		 sFilePath = sActivity.getFilesDir().getAbsolutePath() + lastString;
        File file = new File(sFilePath);
        if (file.exists()){
            file.delete();
        }
	}

	private static void goUpdateUrl(final Activity appActivity, final String url) {

		sActivity = appActivity;

		try {
			httpConnection = (HttpURLConnection) new URL(url).openConnection();
			// If this throws, fileLengthBytes keeps its previous value.
			fileLengthBytes = httpConnection.getContentLength();
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		String sizeStr = null;
		// Picks a unit by size. 2048 gives 2.00KB, 5242880 gives 5.00MB, and an unknown length of
		// -1 gives -1B; at 1 GiB or more sizeStr stays null.
		int size = fileLengthBytes;
		if (size < 1024) {
			sizeStr = String.valueOf(fileLengthBytes) + "B";
		} else if (size < 1024 * 1024) {
			sizeStr = String.format("%.2fKB", (double) size / 1024);
		} else if (size < 1024 * 1024 * 1024) {
			sizeStr = String.format("%.2fMB", (double) size / (1024 * 1024));
		}
		 // isConn gives 1 for Wi-Fi, 2 for any other active network and 0 for none; the matching
		 // note is kept in wifitype.
		 int con = isConn(sActivity);
			if(con == 1)wifitype=",当前为wifi环境，建议立即更新!";
			if(con == 2)wifitype=",当前为2G/3G网络，建议在wifi网络下更新!";
			if(con == 0)wifitype=",（警告）无网络";


		// The dialog cannot be dismissed without pressing a button.
		new AlertDialog.Builder(appActivity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle("发现新版本").setCancelable(false)
				.setMessage("新版本大小" + sizeStr + wifitype)
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The 取消 button: with a force flag above 0 the process exits; otherwise
						// the Lua callback gets an empty string once on the GL thread, is
						// released, and is reset to 0.
						httpConnection.disconnect();
						if(AppUpdate.forceUpdate > 0){
							sActivity.finish();
							System.exit(0);
						}else if( AppUpdate.sLuaFuncContinue > 0 ){
							Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
								@Override
								public void run() {
									Cocos2dxLuaJavaBridge.callLuaFunctionWithString(AppUpdate.sLuaFuncContinue, "");
									Cocos2dxLuaJavaBridge.releaseLuaFunction(AppUpdate.sLuaFuncContinue);
									AppUpdate.sLuaFuncContinue = 0;
								}
							});

						}

					}
				})
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The 确定 button closes the size probe; downFile opens its own connection.
						httpConnection.disconnect();
						pBar = new ProgressDialog(appActivity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
						pBar.setTitle("正在下载");
						pBar.setMessage("请稍候，正在努力下载中...");
						pBar.setIndeterminate(false);
						pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条样式

						downFile(url);
					}
				}).create().show();
	}
	public static String wifitype;
	/**
	 * Active network type only: 0 with no active network, 1 for Wi-Fi, 2 for everything else.
	 */
	public static int isConn(Context context){
		int netConnType = 0;
		ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
		if(networkInfo == null)return netConnType;
		if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			netConnType = 1;
		else
			netConnType = 2;
		return netConnType;
	}

	/**
	 * Streams the APK with GET into sFilePath on a new thread, updating pBar in bytes with a label
	 * in megabytes, and installs only if the whole length arrived.
	 */
	private static void downFile(final String url) {
		pBar.show();
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				FileOutputStream fos = null;
				int total = 0;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("GET");
					long length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					if (is != null) {
						sFilePath = sActivity.getFilesDir().getAbsolutePath() + lastString;
                        File file = new File(sFilePath);
						fos = new FileOutputStream(file);// 文件存放路径
						// With an unknown length this sets a max of -1.
						pBar.setMax((int) length);

						// For example 5242880 bytes gives 5.00M.
						float maxMo = length / (1024 * 1024F);
						pBar.setProgressNumberFormat(String.format("%.2fM/%.2fM",
								(double) 0, maxMo));
						int read = 0;
						byte[] bytes = new byte[2048];
						pBar.setCancelable(false);
						// Connectivity is checked before each 2048-byte read, so losing the
						// network ends the loop early; the short total then takes the failure
						// branch.
						while ((isConn(sActivity) != 0) && ((read = is.read(bytes)) != -1)) {
							// 把数据写入到文件
							fos.write(bytes, 0, read);
							pBar.incrementProgressBy(read);
							// 更新进度条
							total += read;
							float totalMo = total / (1024 * 1024F);

							pBar.setProgressNumberFormat(String.format(
									"%.2fM/%.2fM", totalMo, maxMo));
						}
					}
					fos.flush();

					if(fos != null){
						fos.close();
					}

					// With an unknown length of -1, any finished read counts as complete.
					if (total >= length) {
						down();
					} else {
						pBar.cancel();
						Runnable mUpdateResults = new Runnable() {
							public void run() {
								Toast.makeText(sActivity, "下载失败，请检查网络重新下载",
										Toast.LENGTH_SHORT).show();
							}
						};
						new Thread() {
							public void run() {
								// handler uses the looper of the thread that first loaded this
								// class.
								handler.post(mUpdateResults);
							}
						}.start();
					}
				} catch (IOException e) {
					e.printStackTrace();
					pBar.cancel();
					sActivity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(sActivity, "下载失败，请检查网络重新下载",
									Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					if(conn != null) conn.disconnect();
					if(fos != null) try { fos.close(); } catch (IOException e) { }
				}
			}
		}.start();
	}

	private static Handler handler = new Handler();

	/**
	 * Starts the installer on the UI thread, then closes the progress dialog.
	 */
	private static void down() {
		sActivity.runOnUiThread(new Runnable() {
			public void run() {
				update();
				pBar.cancel();
			}
		});
	}

	// 安装程序
	private static void update() {
		try {
			// Makes the downloaded file readable by other apps before it is handed to the
			// installer.
			String command = "chmod 644 " + sFilePath;
			Runtime.getRuntime().exec(command);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// From Android 7 a file:// URI may not leave the app: the installer reads the file
			// through the app's FileProvider.
			Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(sActivity,
					sActivity.getPackageName() + ".fileprovider", new File(sFilePath)) : Uri.fromFile(new File(sFilePath));
			intent.setDataAndType(uri,
					"application/vnd.android.package-archive");
			// Lets the installer read the content URI from the FileProvider.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			sActivity.startActivity(intent);
			pBar.cancel();
			// Closes this activity once the installer has been started.
			sActivity.finish();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
