/*
 * Shows saved accounts, one row per entry, and reports taps to a DropdownListCallback. Tapping the
 * account text hands back that entry's account and password, and tapping its close button hands
 * back the account and its position. The callback must be set through setCallback before any row
 * is tapped, because the listeners call it without a null check.
 */
package com.almevia.platform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

class DropdownAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<AccountInfo> list;

	private ImageButton close;
	private TextView content;

	private DropdownListCallback callback;

	public DropdownAdapter(Context context, List<AccountInfo> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		layoutInflater = LayoutInflater.from(context);
		View row = layoutInflater.inflate(ResourcesManager.getLayoutId(context, "jd_list_row"),
				null);
		close = (ImageButton) row.findViewById(ResourcesManager
				.getViewId(context, "jd_close_row"));
		content = (TextView) row.findViewById(ResourcesManager
				.getViewId(context, "jd_text_account"));
		final String editContent = list.get(position).getAccount();

		final String editPwd = list.get(position).getPwd();
		content.setText(editContent);
		content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.chooseCallback(editContent, editPwd);
			}
		});
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.deleteCallback(editContent,position);
			}
		});
		return row;
	}

	public void setCallback(DropdownListCallback callback) {
		this.callback = callback;
	}

}
