/*
 * Turns a list of question JSONObjects into list rows that show the title, the time, and a
 * coloured label for the reply state. Like the payment adapter, it inflates a new row on every
 * getView call, prints any exception, and returns whatever view it holds at that point. getItem
 * returns null.
 */
package com.almevia.platform;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

class QuestionItemAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	private Context context;
	private List<Object> list;
	
	public QuestionItemAdapter(Context context, List<Object> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(
					ResourcesManager.getLayoutId(context, "jd_list_myquestion"), 
					null);

			JSONObject info = (JSONObject) list.get(position);
			
			setTextViewText(convertView, "jd_text_title", info.getString("title"));
			
			// ts is in seconds; the 1000L multiplier turns it into long milliseconds, so a large
			// value does not overflow int.
			int timestamp = Integer.valueOf(info.getString("ts"));
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm"); 
			setTextViewText(convertView, "jd_text_time", formatter.format(new Date(timestamp*1000L)));
			
			// A positive new_to_user gives the green label; zero or a negative value gives the red
			// one.
			int newstate = Integer.valueOf(info.getString("new_to_user"));
			String newstate_text = newstate>0?"<font color='#00ff00'>有新回复</font>":"<font color='#ff0000'>等待处理</font>";
			setTextViewText(convertView, "jd_text_state", newstate_text);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Finds the view by resource name and renders the text as HTML, which is how the coloured
	 * labels take effect.
	 */
	private void setTextViewText(View view, String textViewName, String text) {
		TextView tv = (TextView) view.findViewById(ResourcesManager.getViewId(context, textViewName));
		tv.setText(Html.fromHtml(text));
	}

}
