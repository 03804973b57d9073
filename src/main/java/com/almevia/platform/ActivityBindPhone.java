/*
 * Lets a logged-in user bind a phone number: one button asks the server to send a verification
 * code, another sends the phone number with that code. Both requests go to PlatformConst.URL_LOGIN
 * with a function-name field and the user id and token read from JediPlatform's stored user info.
 * The server's JSON "msg" is shown as a toast. Every close that goes through finish reports back
 * to JediPlatform's login callback.
 */
package com.almevia.platform;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBindPhone extends Activity
{
	/**
	 * Number read from the input by whichever action ran last; each action reads it again before
	 * using it.
	 */
	private String phoneNumber;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(ResourcesManager.getLayoutId(this, "jd_activity_bindphone"));
    	
    	Button button = (Button)ResourcesManager.getViewTypeId(this,"jd_btnClose");
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	button = (Button)ResourcesManager.getViewTypeId(this,"jd_btnBindPhone");
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBindPhone();
			}
		});
    	
    	button = (Button)ResourcesManager.getViewTypeId(this,"jd_btnGetVerifyCode");
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doGetVerifyCode();
			}
		});
    }
    
    private void doGetVerifyCode(){
    	EditText editText = (EditText)ResourcesManager.getViewTypeId(this, "jd_editTextPhoneNumber");
    	phoneNumber = editText.getText().toString();
    	
    	// 判断条件是否合格
    	if (phoneNumber.length()<11){
    		PlatformHelper.showToast(this, "请输入正确的手机号");
    		return;
    	}
    	
    	List<NameValuePair> listParams = new ArrayList<NameValuePair>();
    	listParams.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_FUNC, "getVerifyCode"));
    	listParams.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_UID, JediPlatform.getInstance().mUserInfo.getUserId()));
    	listParams.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_TOKEN, JediPlatform.getInstance().mUserInfo.getUserToken()));
    	listParams.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_PHONE, phoneNumber));
    	
    	// Code 0 and any other code both just show the server message; the screen stays open
    	// either way.
    	HttpRequest.doPost(this, PlatformConst.URL_LOGIN, listParams, new IRequestCallback() {
			@Override
			public void onSuccess(String response) throws JSONException {
				// 写个log
				PlatformLogger.doLogger(response);
				
				// A reply without "code" or "msg" makes getInt or getString throw JSONException
				// out of onSuccess.
				JSONObject json = new JSONObject(response);
				
				if (json.getInt("code") == 0){
					String msg = json.getString("msg");
					PlatformHelper.showToast(ActivityBindPhone.this, msg);
				} else {
					String msg = json.getString("msg");
					PlatformHelper.showToast(ActivityBindPhone.this, msg);
				}
			}
			
			@Override
			public void onError(String response) {
				PlatformLogger.doLogger(response);
			}
		});
    }
    
    /**
     * The phone number is not length-checked here, unlike in doGetVerifyCode; only a verification
     * code shorter than 4 characters is rejected before the request. This request also carries the
     * app id.
     */
    private void doBindPhone(){
    	EditText editText = (EditText)ResourcesManager.getViewTypeId(this, "jd_editTextPhoneNumber");
    	phoneNumber = editText.getText().toString();
    	
    	editText = (EditText)ResourcesManager.getViewTypeId(this, "jd_editTextVerifyCode");
    	String verifyCode = editText.getText().toString();
    	if (verifyCode.length()<4){
    		PlatformHelper.showToast(this, "请输入正确的验证码");
    		return;
    	}
    	
    	List<NameValuePair> listParams = new ArrayList<NameValuePair>();
    	listParams.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_FUNC, "bindPhone"));
    	listParams.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_APP_ID, JediPlatform.getInstance().getAppId()));
    	listParams.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_UID, JediPlatform.getInstance().mUserInfo.getUserId()));
    	listParams.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_TOKEN, JediPlatform.getInstance().mUserInfo.getUserToken()));
    	listParams.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_PHONE, phoneNumber));
    	listParams.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_CODE, verifyCode));
    	
    	HttpRequest.doPost(this, PlatformConst.URL_LOGIN, listParams, new IRequestCallback() {
			@Override
			public void onSuccess(String response) throws JSONException {
				// 写个log
				PlatformLogger.doLogger(response);
				
				JSONObject json = new JSONObject(response);
				
				int code= json.getInt("code");
				String msg = json.getString("msg");
				PlatformHelper.showToast(ActivityBindPhone.this, msg);
				
				// Only a success code closes the screen; on failure the user can correct the code
				// and retry.
				if (code == 0){
					finish();
				}
			}
			
			@Override
			public void onError(String response) {
				PlatformLogger.doLogger(response);
			}
		});
    }

	/**
	 * Overridden so that every close, whether by the close button, a successful bind or the back
	 * key's default handling, calls doCpLoginCallback before the activity ends.
	 */
	@Override
	public void finish() {
		
		JediPlatform.getInstance().doCpLoginCallback();
		
		super.finish();
	}
}
