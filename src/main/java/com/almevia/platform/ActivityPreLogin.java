package com.almevia.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * First screen when no account is saved (and ActivityLogin's back): log in with an account or
 * register one. A register closes this screen through sInstance.
 */
public class ActivityPreLogin extends Activity {

	/** Set in onCreate and cleared in finish(), so it is null while no instance is open. */
	static Activity sInstance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesManager.getLayoutId(this, "jd_activity_prelogin"));
		sInstance = this;

		Button button = (Button) ResourcesManager.getViewTypeId(this, "jd_btnClose");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		button = (Button) ResourcesManager.getViewTypeId(this, "jd_btnAccountLogin");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityPreLogin.this, ActivityLogin.class));
				finish();
			}
		});

		button = (Button) ResourcesManager.getViewTypeId(this, "jd_btnRegist");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityPreLogin.this, ActivityRegist.class));
			}
		});
	}

	@Override
	public void finish() {
		sInstance = null;
		super.finish();
	}
}
