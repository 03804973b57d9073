/*
 * Builds the topic screen from its layout. The title is looked up under a computed string name,
 * the close button finishes, and the two other buttons open the feedback and my-questions screens
 * on top of this one, which stays beneath them.
 */
package com.almevia.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * One topic of the GM center's grid (extra "index", 0 to 8): shows its label and leads to the
 * feedback form or to the user's questions.
 */
public class ActivityGmQuestion extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesManager.getLayoutId(this, "jd_activity_gm_question"));

		// A missing extra defaults to 0, the first topic.
		int index = getIntent().getIntExtra("index", 0);
		TextView textView = (TextView) ResourcesManager.getViewTypeId(this, "jd_text_title");
		// The string name is "jd_label_text" plus 63 + index, so index 0 reads jd_label_text63 and
		// index 8 reads jd_label_text71; a name with no string resource gives id 0 and getString
		// throws Resources.NotFoundException.
		textView.setText(ResourcesManager.getString(this, "jd_label_text" + (63 + index)));

		Button button = (Button) ResourcesManager.getViewTypeId(this, "jd_btnClose");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		button = (Button) ResourcesManager.getViewTypeId(this, "jd_btn_feedback");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityGmQuestion.this, ActivityGmFeedback.class));
			}
		});

		button = (Button) ResourcesManager.getViewTypeId(this, "jd_btn_myquestion");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityGmQuestion.this, ActivityGmMyQuestion.class));
			}
		});
	}
}
