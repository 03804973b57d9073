/*
 * Shows the signed-in user's account page: the account and game name, a safety level and a list of
 * setting rows. Each row is a map whose "a" title is displayed and whose "b" code is passed to
 * gotoTarget when the row is tapped; gotoTarget turns the code into the screen to open. onCreate
 * builds the list once, and onResume rebuilds the same list in place so bind and unbind results
 * show on return.
 */
package com.almevia.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityUserCenter extends Activity {
	
	/**
	 * Shared with simpleAdapter, which keeps a reference to this same list; refillData changes its
	 * contents without replacing it, so notifyDataSetChanged is enough to redraw the rows.
	 */
	private ArrayList<HashMap<String,String>> listData ;	 
	private SimpleAdapter simpleAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int id = ResourcesManager.getLayoutId(this, "jd_activity_user_center");
		setContentView(id);
		
		Button buttonClose = (Button) ResourcesManager.getViewTypeId(this, "jd_btnClose");
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 设置账号信息
		JediPlatform platform = JediPlatform.getInstance();
		setTitleText("jd_text_account", platform.mUserInfo.getUserAccount());

		// 设置游戏名称
		String gameName = PlatformHelper.getApplicationName(this);
		setTitleText("jd_text_gamename", gameName);

		ListView listViewSettings = (ListView) ResourcesManager.getViewTypeId(this, "jd_list_settings");
		int layoutId = ResourcesManager.getLayoutId(this, "jd_list_setting");
		int viewId = ResourcesManager.getViewId(this, "jd_text_item_settting");
		// Only the "a" title is bound to the row's text view; the "b" code stays in the map for
		// the click handler to read back through getItem.
		String[] from = {"a"};
		int[] to = {viewId};
		
		listData = this.getData();
		simpleAdapter = new SimpleAdapter(this, listData, layoutId, from, to);
		listViewSettings.setAdapter(simpleAdapter);

		// 绑定事件
		listViewSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) simpleAdapter.getItem(position);
				String target = map.get("b");
				gotoTarget(target);
			}
		});
	}
	
	private void gotoTarget(String target) {
		Class<?> c = null;
		// Target is the decimal string stored by createListSettings. Codes 1-5 and 7 open a
		// screen, 6 does nothing, and any other code shows a toast.
		int nextid = Integer.valueOf(target);
		switch (nextid) {
		case 1: // 修改密码
			c = ActivityUserChangePwd.class;
			break;
		case 2: // 解绑手机
			String phone = JediPlatform.getInstance().mUserInfo.getUserPhone();
			// Fewer than 11 characters counts as no bound phone, the same threshold onResume uses
			// when it shows the low safety level.
			if (phone == null || phone.length() < 11) {
				PlatformHelper.showToast(this, "你还未绑定手机号!");
				return;
			}
			c = ActivityUserUnbindPhone.class;
			break;
		case 3: // 绑定手机
			c = ActivityUserbindPhone.class;
			break;
		case 4: // 充值记录
			c = ActivityUserPayLog.class;
			break;
		case 5: // 游戏论坛
			c = ActivityUserForum.class;
			break;
		case 6:
			return;
		case 7: // GM
			c = ActivityGmCenter.class;
			break;
		default:
			PlatformHelper.showToast(this, "暂未开放,尽请期待");
            return ;
		}

		this.startActivity(new Intent(this, c));
	}

	/**
	 * 设置标题文本
	 */
	private void setTitleText(String viewid, String text) {
		TextView textView = (TextView) ResourcesManager.getViewTypeId(this, viewid);
		// The text already set in the layout serves as the format string, so it must hold one
		// placeholder such as %s; the result goes through Html.fromHtml, so the format may carry
		// markup.
		String format = textView.getText().toString();
		textView.setText(Html.fromHtml(String.format(format, text)));
	}

	private ArrayList<HashMap<String,String>> getData() {
		ArrayList<HashMap<String,String>> data = new ArrayList<HashMap<String,String>>();
		data.add(createListSettings("修改登录密码","1"));
		String mobile = JediPlatform.getInstance().getUserPhone();
		// A phone value of "0" or "1" offers binding (code 3), and any other value offers
		// unbinding (code 2). Code 6 is never put in this list.
		if ( mobile.equals("0") || mobile.equals("1")) {
			data.add(createListSettings("绑定手机","3"));
		}else{
			data.add(createListSettings("解绑手机","2"));
		}
		data.add(createListSettings("充值记录","4"));
		data.add(createListSettings("游戏论坛","5"));
		data.add(createListSettings("客服中心","7"));
		return data;
	}
		
	private ArrayList<HashMap<String,String>> refillData() {
		// The list is cleared and refilled rather than replaced because the adapter reads from
		// this instance.
		listData.clear();
		listData.addAll(getData());
		return listData;
	}
	
	private HashMap<String, String> createListSettings(String title,String target){
		HashMap<String, String> map	=new HashMap<String, String>();
		map.put("a", title);
		map.put("b", target);
		return map;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 设置安全等级:
		// 如果绑定手机, 则安全等级高
		// 如果未绑定, 则安全等级低
		JediPlatform platform = JediPlatform.getInstance();
		String phone = platform.mUserInfo.getUserPhone();
		String level;
		// For example, an 11-digit number has length 11 > 10 and shows the green high level, while
		// null or "0" shows the red low level.
		if (phone != null && phone.length() > 10) {
			level = "<font color='#00ff00'>高</font>";
		} else {
			level = "<font color='#ff0000'>低</font>";
		}
		TextView textView = (TextView) ResourcesManager.getViewTypeId(this, "jd_text_safelevel");
		String format = ResourcesManager.getString(this, "jd_label_text38");
		textView.setText(Html.fromHtml(String.format(format, level)));
		
		// onResume also runs right after onCreate, so the rows are built twice on first display;
		// refilling here picks up phone changes made on the bind or unbind screens.
		listData=refillData();
		simpleAdapter.notifyDataSetChanged();
	}
}
