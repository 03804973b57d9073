/*
 * Runs the account login screen. It prefills the last used account and password, can log in at
 * once when auto-login applies, and lets the user pick or delete saved accounts from a dropdown.
 * doLogin posts the credentials with the app id, key and channel. On success it stores the
 * account, hands the reply to JediPlatform, and then either opens phone binding or runs
 * doCpLoginCallback before closing. Other controls open registration, password recovery, real-name
 * verification, phone unbinding or the pre-login screen. sInstance points at the live screen from
 * onCreate until finish, and sPreviousInstance keeps the one before it.
 */
package com.almevia.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends Activity {
    
	private List<AccountInfo> listAccount;
	private EditText jd_editTextAccount;
	private EditText jd_editTextPwd;
	private PopupWindow pop;
	private ImageView accountDivider;
	private DropdownAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the static fields already point at this screen while the
        // layout is built; the old value moves to sPreviousInstance.
        sPreviousInstance = sInstance;
        sInstance = this;
    	super.onCreate(savedInstanceState);
        setContentView(ResourcesManager.getLayoutId(this, "jd_activity_login"));
        
        Button btnClose = (Button)ResourcesManager.getViewTypeId(this, "btnClose");
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        }); 
        
        TextView textUnbindPhone = (TextView)ResourcesManager.getViewTypeId(this, "textUnbindPhone");
        textUnbindPhone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ActivityLogin.this, ActivityUserUnbindPhone.class);
                startActivity(intent);
            }
        });
        
        
        Button btnQuickRegister = (Button)ResourcesManager.getViewTypeId(this, "btnQuickRegister");
        btnQuickRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ActivityLogin.this, ActivityRegist.class);
                startActivity(intent);
            }
        });
        
        Button btnLogin = (Button)ResourcesManager.getViewTypeId(this, "btnLogin");
        btnLogin.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				doLogin();
				
			}
		});
        
        
        TextView textViewForgetPwd = (TextView)ResourcesManager.getViewTypeId(this, 
                "textViewForgetPwd");
        textViewForgetPwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ActivityLogin.this, ActivityFindPwd.class);
                startActivity(intent);
            }
        });
        
        TextView textViewRealVerify = (TextView)ResourcesManager.getViewTypeId(this, 
                "textViewRealVerify");
        textViewRealVerify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ActivityLogin.this, ActivityRealVerify.class);
                Bundle bd = new Bundle();
                // Reads the account field at click time, so the verification screen gets whatever
                // the user has typed; this screen then closes.
                String account = PlatformHelper.getEditText(ActivityLogin.this, 
                        "jd_editTextAccount");
                bd.putString("account", account);
                intent.putExtras(bd);
                startActivity(intent);
                finish();
            }
        });
        
        Button btnListAccount = (Button)ResourcesManager.getViewTypeId(this, "btnListAccount");
        btnListAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAccountsChoose();
            }
        });
        
        ImageView btnBack = (ImageView)ResourcesManager.getViewTypeId(this, "jd_btnBack");
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back opens the pre-login screen and closes this one instead of simply finishing.
                Intent intent = new Intent(ActivityLogin.this, 
                        ActivityPreLogin.class);
                startActivity(intent);
                finish();
            }
        });
        
        CheckBox checkBoxAutoLogin = (CheckBox)ResourcesManager.getViewTypeId(this, 
                "jd_checkbox_auto_login");
        checkBoxAutoLogin.setChecked(LocalUser.sAutoLogin);
        checkBoxAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the choice through JediPlatform.sActivity rather than through this
                // screen.
                LocalUser.writeAutoLogin(JediPlatform.sActivity, isChecked);
            }
        });
        
        
        jd_editTextAccount = (EditText)ResourcesManager.getViewTypeId(this, "jd_editTextAccount");
        jd_editTextPwd = (EditText)ResourcesManager.getViewTypeId(this, "jd_editTextPwd");
        if (LocalUser.sLastLoginAccount != null) {
            jd_editTextAccount.setText(LocalUser.sLastLoginAccount);
        }
        if (LocalUser.sLastLoginPwd != null) {
            jd_editTextPwd.setText(LocalUser.sLastLoginPwd);
        }
        
        // Auto-login hides the window and submits at once; the window becomes visible again only
        // if the login fails.
        if (LocalUser.sAutoLogin && JediPlatform.isFirstLogin 
                && LocalUser.sLastLoginAccount != null) {
            setVisible(false);
            doLogin();
        }
        
		// The divider anchors the account dropdown and sets its width, so it must be looked up
		// before showAccountsChoose runs.
		accountDivider = (ImageView) ResourcesManager.getViewTypeId(this,
				"imageView3");
    }
    
    
	/**
	 * Rebuilds listAccount from LocalUser.sLocalUsers and returns that same list, which the
	 * dropdown adapter then shares; an entry that fails to parse is logged and skipped.
	 */
	private List<AccountInfo> getData() {
		listAccount = new ArrayList<AccountInfo>();
		int len = LocalUser.sLocalUsers.length();
		for (int i = 0; i < len; i++) {
			try {
				JSONObject item = LocalUser.sLocalUsers.getJSONObject(i);
				String account = (String) item.get("account");
				String pwd = (String) item.get("pwd");
				listAccount.add(new AccountInfo(account, pwd));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return listAccount;
	}
	
	/**
	 * The height fits at most five rows, each the account field's height plus 10. Example: a field
	 * 80 px high with 7 accounts gives 90 * 5 = 450, and no accounts gives 0.
	 */
	private void updatePopHeight(){
		int len = listAccount.size();
		if(len > 5)
			len = 5;
		pop.setHeight((jd_editTextAccount.getHeight()+10) * len);
	}


	protected void showAccountsChoose() {
		// The popup and adapter are built once, on the first tap; later taps only toggle it, so
		// the list shows the saved accounts as of that first tap, less any deleted here.
		if (pop == null) {
			ListView dropdownList = new ListView(this);
			adapter = new DropdownAdapter(
					ActivityLogin.this, getData());

			adapter.setCallback(new DropdownListCallback(){

				@Override
				public void chooseCallback(String account, String pwd) {
					pop.dismiss();
					jd_editTextAccount.setText(account);
					jd_editTextPwd.setText(pwd);
				}

				@Override
				public void deleteCallback(String account, int position) {
					// Removing from listAccount also updates the adapter, since both hold the same
					// list; the saved copy is then deleted and the popup shrinks to match.
					listAccount.remove(position);
					adapter.notifyDataSetChanged();
					LocalUser.delLocalUser(JediPlatform.sActivity, account);
					updatePopHeight();
				}
				
			});
			dropdownList.setAdapter(adapter);
			
			int cbox = ResourcesManager.getDrawableId(this, "jd_cbox");
			dropdownList.setBackgroundResource(cbox);
			// The height starts at 0 and is set by updatePopHeight before the popup is shown.
			pop = new PopupWindow(dropdownList, accountDivider.getWidth(),
					0);
			updatePopHeight();
			pop.showAsDropDown(accountDivider);

		} else {
			if (pop.isShowing()) {
				pop.dismiss();

			} else {
				pop.showAsDropDown(accountDivider);
			}
		}
	}
    
    @Override
    public void onResume() {
        super.onResume();  
    }
    /**
     * Static so that other code can reach the current and previous login screens; finish clears
     * only sInstance.
     */
    static Activity sInstance, sPreviousInstance;
    
    private void doLogin() {
		final String strAccount = PlatformHelper.getEditText(this,
				"jd_editTextAccount");
		final String strPwd = PlatformHelper.getEditText(this, "jd_editTextPwd");

		// The request carries the function "login", the app id, app key, channel, account and
		// password.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(
				PlatformConst.URL_POST_FIELDS_KEY_FUNC, "login"));
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_APP_ID, 
		        JediPlatform.getInstance().getAppId()));
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_APP_KEY, 
		        JediPlatform.getInstance().getAppKey()));
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_CHANNEL, 
                JediPlatform.getInstance().getChannel()));
		params.add(new BasicNameValuePair(
				PlatformConst.URL_POST_FIELDS_KEY_ACCOUNT, strAccount));
		params.add(new BasicNameValuePair(
				PlatformConst.URL_POST_FIELDS_KEY_PWD, strPwd));

		IRequestCallback callback = new IRequestCallback() {

			@Override
			public void onSuccess(String info) throws JSONException {
				PlatformLogger.doLogger(info);
				JSONObject data = new JSONObject(info);
				Log.d("玩家登录信息", data.toString());
				int code = data.getInt("code");
				if (code == 0) {				    
					// On a zero code the typed credentials are saved through LocalUser before
					// JediPlatform processes the reply.
					LocalUser.writeLocalUser(JediPlatform.sActivity,
							strAccount, strPwd);
					JediPlatform.getInstance().loginCallback(data);                    
                    JediPlatform.getInstance();
                    String phone = JediPlatform.mUserInfo.getUserPhone();
                    // A missing phone number, or one shorter than 11 characters, counts as
                    // unbound.
                    if (phone == null || phone.length() < 11) {
                        // The "yyyy-MM-dd" date string is the storage key, so the bind-phone
                        // screen opens at most once per calendar day whichever account logs in, as
                        // long as LocalStorage keeps the flag; later logins that day run
                        // doCpLoginCallback instead.
                        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
                        Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
                        String dateStr = formatter.format(curDate);
                        if (LocalStorage.getBoolean(ActivityLogin.this, dateStr) == true) {
                            JediPlatform.getInstance().doCpLoginCallback();                            
                        } else {
                            // This branch opens the bind-phone screen and does not call
                            // doCpLoginCallback here.
                            doBindPhoneActivity();    
                            LocalStorage.setBoolean(ActivityLogin.this, dateStr, true);                            
                        }
                    } else {
                        JediPlatform.getInstance().doCpLoginCallback();
                    }				    
                    // Every success path closes the login screen, which also clears sInstance.
                    finish();
				} else {
					// Posted to JediPlatform.sActivity's UI thread to show a window hidden by
					// auto-login; the server's "msg" is then shown as a toast.
					JediPlatform.sActivity.runOnUiThread(new Runnable(){
						public void run(){
							ActivityLogin.this.setVisible(true);
						}
					});
					String msg = data.getString("msg");
					PlatformHelper.showToast(ActivityLogin.this, msg);
				}
			}

			@Override
			public void onError(String info) {
				PlatformLogger.doLogger(info);
				// On a request failure the window is shown again, but no message appears to the
				// user.
				JediPlatform.sActivity.runOnUiThread(new Runnable(){
					public void run(){
						ActivityLogin.this.setVisible(true);
					}
				});
			}

		};
		HttpRequest.doPost(this, PlatformConst.URL_LOGIN, params, callback);
	}

    private void doBindPhoneActivity() {
        Intent intent = new Intent(ActivityLogin.this, ActivityBindPhone.class);
        startActivity(intent);
	}
    
    @Override
    public void finish() {
        // Clears only the current-instance pointer; sPreviousInstance keeps whatever it held.
        sInstance = null;
        super.finish();
    }
}
