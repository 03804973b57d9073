/*
 * Shows a customer-service hub. The header lines show the account, the app name and a security
 * level, a nine-cell grid lists help topics, and two bottom buttons only show a not-yet-open
 * toast. getData and createListSettings build each grid item as a map. Its "ItemImage" and
 * "ItemText" entries feed the SimpleAdapter, and its "index" entry drives onTargetClick: index 4
 * shows a toast, and any other index opens ActivityGmQuestion with that index as an extra.
 */
package com.almevia.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityGmCenter extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesManager.getLayoutId(this, "jd_activity_gm_center"));
		
		// 设置关闭按钮
		Button btn = (Button) ResourcesManager.getViewTypeId(this, "jd_btnClose");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		setTitleText("jd_text_account", JediPlatform.getInstance().mUserInfo.getUserAccount());
		// 设置游戏名称
		setTitleText("jd_text_gamename", PlatformHelper.getApplicationName(this));
		
		// 设置安全等级
		String level = "";
		String phone = JediPlatform.getInstance().mUserInfo.getUserPhone();
		// A phone longer than 10 characters gives a green high level; null or shorter gives red
		// low. For example, an 11-digit number gives high.
		if (phone != null && phone.length() > 10){
			level = "<font color='#00ff00'>高</font>";
		} else {
			level = "<font color='#ff0000'>低</font>";
		}
		// The layout string is a format whose specifier receives the HTML fragment, and
		// Html.fromHtml then renders the color.
		level = String.format(ResourcesManager.getString(this, "jd_label_text38"), level);
		TextView textView = (TextView) ResourcesManager.getViewTypeId(this, "jd_text_safelevel");
		textView.setText(Html.fromHtml(level));
		
		// 以下是九宫格绘制
		// 生成动态数组，并且转入数据 
		GridView gridView = (GridView)ResourcesManager.getViewTypeId(this, "jd_gm_grid_view");
		ArrayList<HashMap<String, Object>> dataList = getData();
		
		// 生成适配器的Item和动态数组对应的元素
		int imageViewId = ResourcesManager.getViewId(this, "jd_gm_image");
		int textViewId = ResourcesManager.getViewId(this, "jd_gm_text");
		// The from-keys map in order onto the item layout's views: "ItemImage" to the image view
		// and "ItemText" to the text view.
		SimpleAdapter sim_adapter
		= new SimpleAdapter(this, dataList, ResourcesManager.getLayoutId(this, "jd_grid_btn_item"),
				new String[] {"ItemImage","ItemText"},
		new int[] {imageViewId,textViewId});
		gridView.setAdapter(sim_adapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onTargetClick(parent, view, position, id);
			}
		});
		
		
		// 底部栏
		Button button = (Button)ResourcesManager.getViewTypeId(this, "jd_btn_question_past");
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The toast uses JediPlatform.sActivity as its context, not this screen.
				PlatformHelper.showToast(JediPlatform.sActivity, "暂未开放，敬请期待!");
			}
		});
		button = (Button)ResourcesManager.getViewTypeId(this, "jd_btn_question_hot");
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PlatformHelper.showToast(JediPlatform.sActivity, "暂未开放，敬请期待!");
			}
		});
	}
	
	/**
	 * Opens ActivityGmMyQuestion only when isHot is true; false does nothing.
	 */
	private void showQuestion(boolean isHot){
		if(isHot) {
			Intent in = new Intent(this, ActivityGmMyQuestion.class);
			startActivity(in);
		}
	}
	
	private void onTargetClick(AdapterView<?> parent, View view, int position, long id){
		// The item is the HashMap built by createListSettings, so "index" holds an Integer and the
		// cast succeeds.
		HashMap<String,Object> map=(HashMap<String,Object>)parent.getItemAtPosition(position);
        int index = (Integer)map.get("index");
        String text = (String)map.get("text");
        
        if (index == 4){
        	PlatformHelper.showToast(JediPlatform.sActivity, "暂未开放，敬请期待!");
        } else {
        	Intent in = new Intent(this, ActivityGmQuestion.class);
        	in.putExtra("index", index);
			startActivity(in);
        }
	}
	
	/**
	 * The view's current text is used as the format string; labelText fills its specifier and the
	 * result is parsed as HTML. A second call on the same view would format the already-filled
	 * text.
	 */
	private void setTitleText(String labelName, String labelText){
		TextView tv = (TextView) ResourcesManager.getViewTypeId(this, labelName);
		String name = tv.getText().toString();
		Spanned span = Html.fromHtml(String.format(name, labelText));
		tv.setText(span);
	}
	
	/**
	 * 获取要显示的信息
	 */
	private ArrayList<HashMap<String, Object>> getData() {
		// Builds nine items with indexes 0 to 8. Item N pairs drawable jd_gm_N with label
		// jd_label_text(63+N), so index 4 is the jd_gm_4 cell.
		ArrayList<HashMap<String,Object>> lstList = new ArrayList<HashMap<String,Object>>();
		
		lstList.add(createListSettings("jd_gm_0", "jd_label_text63", 0));
		lstList.add(createListSettings("jd_gm_1", "jd_label_text64", 1));
		lstList.add(createListSettings("jd_gm_2", "jd_label_text65", 2));
		lstList.add(createListSettings("jd_gm_3", "jd_label_text66", 3));
		lstList.add(createListSettings("jd_gm_4", "jd_label_text67", 4));
		lstList.add(createListSettings("jd_gm_5", "jd_label_text68", 5));
		lstList.add(createListSettings("jd_gm_6", "jd_label_text69", 6));
		lstList.add(createListSettings("jd_gm_7", "jd_label_text70", 7));
		lstList.add(createListSettings("jd_gm_8", "jd_label_text71", 8));
		
		return lstList;
	}
	
	private HashMap<String, Object> createListSettings(String drawableName, String labelName, int index){
		String item_text = ResourcesManager.getString(this, labelName);
		int id = ResourcesManager.getDrawableId(this, drawableName);
		 
        HashMap<String,Object> map=new HashMap<String,Object>();
        
        map.put("ItemImage", id);
        map.put("ItemText", item_text);
        // "index" and "text" are not among the adapter's from-keys, so they are not displayed and
        // are only read back on click.
        map.put("index", index);
        map.put("text", labelName);
		return map;
	}

}
