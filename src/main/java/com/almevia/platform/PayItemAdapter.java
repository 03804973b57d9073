/*
 * Turns a list of payment-record JSONObjects into list rows that show the amount, the payment
 * time, a coloured status and the product name. getView inflates a new row on every call and does
 * not reuse convertView. Any exception, such as a missing key or a non-numeric field, is printed.
 * In that case the row as filled so far is returned, or the passed-in view if inflating failed.
 * getItem returns null, so callers read the records from their own list.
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

class PayItemAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	private Context context;
	private List<Object> list;
	
	public PayItemAdapter(Context context, List<Object> list) {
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
					ResourcesManager.getLayoutId(context, "jd_list_pay_log"), 
					null);

			JSONObject info = (JSONObject) list.get(position);
			// cp_pay_fee is in hundredths: "1990" gives 19.9, "500" gives 5.0 and "50" gives 0.5.
			double money = Integer.valueOf(info.getString("cp_pay_fee"));
			money /= 100.0;
			// Two decimals are used below 1 or for a fractional amount, otherwise none: 19.9 shows
			// as "19.90元", 0.5 as "0.50元" and 5.0 as "5元".
			setTextViewText(convertView, "jd_text_item_money", 
					String.format((float)money<1.0f||money%1!=0?"%.2f元":"%.0f元", (float)money));
			
			// ts_payed is in seconds; multiplying by 1000L as a long avoids int overflow, and the
			// time is formatted in the device's default time zone.
			int timestamp = Integer.valueOf(info.getString("ts_payed"));
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm"); 
			setTextViewText(convertView, "jd_text_item_paytime", formatter.format(new Date(timestamp*1000L)));
			
			int result = Integer.valueOf(info.getString("cp_result"));
			// A positive cp_result gives the green label and zero or a negative value gives the
			// red one; the markup is rendered by setTextViewText.
			String result_color = result>0?"<font color='#00ff00'>支付成功</font>":"<font color='#ff0000'>正在处理</font>";
			setTextViewText(convertView, "jd_text_item_payresult", result_color);
			
			setTextViewText(convertView, "jd_text_item_name", info.getString("cp_product_name"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Finds the TextView by resource name and renders the text as HTML, so the product name's
	 * markup characters are interpreted as well.
	 */
	private void setTextViewText(View view, String textViewName, String text) {
		TextView tv = (TextView) view.findViewById(ResourcesManager.getViewId(context, textViewName));
		tv.setText(Html.fromHtml(text));
	}

}
