/*
 * Reads the old password and the new password typed twice, checks them locally, and posts a
 * changePwd request carrying the old and new passwords. When the reply code is 0, it stores the
 * account with the new password through LocalUser and closes. The server's msg is shown as a toast
 * whatever the code.
 */
package com.almevia.platform;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUserChangePwd extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int id = ResourcesManager.getLayoutId(this, "jd_activity_user_change_pwd");
		setContentView(id);
		
		Button buttonClose = (Button) ResourcesManager.getViewTypeId(this, "jd_btnClose");
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button buttonChangePwd = (Button) ResourcesManager.getViewTypeId(this, "jd_btnChangePwd");
		buttonChangePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doChangePwd();
			}
		});
	}
	
	/**
	 * 客户端处理修改密码的动作
	 */
	private void doChangePwd() {
		final String oldPwd = PlatformHelper.getEditText(this, "jd_editTextOldPwd");
		String newPwd1 = PlatformHelper.getEditText(this, "jd_editNewPwd1");
		final String newPwd2 = PlatformHelper.getEditText(this, "jd_editNewPwd2");

		if (oldPwd == null || oldPwd.length() < 1) {
			PlatformHelper.showToast(this, "请输入旧密码");
			return;
		}

		if (newPwd1 == null || newPwd1.length() < 1) {
			PlatformHelper.showToast(this, "请输入新密码");
			return;
		}

		// Only the two new entries are compared; an empty second entry fails here because the
		// first is already known to be non-empty.
		if (newPwd1.equals(newPwd2) == false) {
			PlatformHelper.showToast(this, "两次密码不一致,请重新输入");
			return;
		}

		JediPlatform platform = JediPlatform.getInstance();
		// Read before the request so the callback stores the new password under the account that
		// was signed in when the change was sent.
		final String account = platform.mUserInfo.getUserAccount();
		
		// 请求服务器修改密码
		List<NameValuePair> params = PlatformHelper.getLoginedListParams("changePwd");
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_PWD, oldPwd));
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_PWD_NEW, newPwd1));

		HttpRequest.doPost(this, PlatformConst.URL_LOGIN, params, new IRequestCallback() {
			@Override
			public void onSuccess(String data) throws JSONException {
				
				PlatformLogger.doLogger(data);
				JSONObject json = new JSONObject(data);
				int code = json.getInt("code");
				if (code == 0) {
					// 修改成功时, 则修改local user
					LocalUser.writeLocalUser(JediPlatform.sActivity, account, newPwd2);
					ActivityUserChangePwd.this.finish();
				}
				// Runs on success and failure alike, so the message still appears after finish()
				// has been called.
				String msg = json.getString("msg");
				PlatformHelper.showToast(ActivityUserChangePwd.this, msg);
			}

			@Override
			public void onError(String error) {
				PlatformLogger.doLogger(error);
			}
		});
	}
}
