/*
 * Lists the user's payment records page by page, with a footer view that shows while more records
 * are requested. loadMoreData posts a getPayLog request carrying the last order id seen. Its
 * callback passes a page to updatePaylogList, or an empty result to noMoreData; both apply their
 * changes on the UI thread. Scrolling onto the footer and stopping sends message 0 to mHandler,
 * which asks for the next page. Tapping a record opens a dialog with its details.
 */
package com.almevia.platform;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUserPayLog extends Activity implements AbsListView.OnScrollListener {

	/**
	 * True until a page with records arrives; noMoreData uses it to tell an empty history, which
	 * shows the no-records text, from the end of a longer one.
	 */
	private boolean mIsFirst = true;
	private boolean mNoMore = false;
	/**
	 * Cleared on an error reply, a transport error or when a page is applied; after an empty
	 * result, mNoMore blocks further requests instead.
	 */
	private boolean mLoading = false; // 上一页的请求还未返回
	/**
	 * Order id of the last record received, sent as the paging cursor; "0" asks for the first
	 * page.
	 */
	private String mMinOrderId = "0";
	/**
	 * Page size reported by the server as maxCount; a page shorter than this is taken as the last.
	 */
	private int maxPerGetCount = 100;
	/**
	 * Number of records in listData, which is also the list position of the footer view.
	 */
	int count;
	int lastItem;
	TextView jd_text_nolog;
	ListView jd_list_pay;
	View moreView;

	private ArrayList<Object> listData;
	PayItemAdapter payItemAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int id = ResourcesManager.getLayoutId(this,"jd_activity_user_pay_log");
		setContentView(id);

		Button buttonClose = (Button) ResourcesManager.getViewTypeId(this,"jd_btnClose");
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		jd_text_nolog = (TextView) ResourcesManager.getViewTypeId(this,"jd_text_nolog");
		jd_list_pay = (ListView) ResourcesManager.getViewTypeId(this,"jd_list_pay");
		int moreLayId = ResourcesManager.getLayoutId(this, "jd_list_pay_log_more");
		moreView = getLayoutInflater().inflate(moreLayId, null);
		jd_list_pay.addFooterView(moreView);
		  
		listData = new ArrayList<Object>();
		payItemAdapter = new PayItemAdapter(this, listData);
		jd_list_pay.setAdapter(payItemAdapter);

		mIsFirst = true;
		loadMoreData();
		jd_list_pay.setOnScrollListener(this);

		jd_list_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 点击底部"更多"视图时没有对应记录
				if (position >= listData.size()) {
					return;
				}
				JSONObject object = (JSONObject) listData.get(position);
				showOrderDetails(object);
			}
		});
	}

	private void showOrderDetails(JSONObject object) {
		int layoutId = ResourcesManager.getLayoutId(this,"jd_activity_user_pay_log_info");
		View content = this.getLayoutInflater().inflate(layoutId, null);
		try {
			setTitleText(content,
					"jd_product_name",object.getString("cp_product_name"));
			setTitleText(content,
					"jd_product_order",
					object.getString("order_id"));
			JediPlatform platform = JediPlatform.getInstance();
			setTitleText(content,"jd_product_account",platform.mUserInfo.getUserAccount());
			String paySource = object.getString("source");
			setTitleText(content,"jd_product_paySource",getPaySource(paySource));
			// ts_payed is in seconds. Multiplying by 1000L does the arithmetic in long, because ts
			// * 1000 in int overflows once ts exceeds 2147483.
			int ts = Integer.valueOf(object.getString("ts_payed"));
			setTitleText(content,
					"jd_product_payTime",
					new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(ts * 1000L)));
			// cp_pay_fee is in hundredths of a yuan. For example, 50 shows "0.50元", 150 shows
			// "1.50元" and 600 shows "6元".
			int money = Integer.valueOf(object.getString("cp_pay_fee"));
			float yuan = (float) (money/100.0);
			String format = yuan < 1.0f || money % 100 != 0 ? "%.2f元" : "%.0f元";
			setTitleText(content,"jd_product_payMoney",String.format(format, yuan));
			int result = Integer.valueOf(object.getString("cp_result"));
			// Any cp_result above 0 shows as paid; 0 or a negative value shows as still
			// processing.
			String resultText = result > 0 ? "<font color='#00ff00'>支付成功</font>"
					: "<font color='#ff0000'>正在处理</font>";
			setTitleText(content,"jd_product_payResult",resultText);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final Dialog dialog = new Dialog(this,ResourcesManager.getStyleId(this, "jd_loading_dialog"));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setContentView(content);
		dialog.show();

		Button btnClose = (Button) content.findViewById(ResourcesManager.getViewId(this, "jd_btnClose"));
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private String getPaySource(String source) {
		// epay and alipay have display names; any other source shows as unknown.
		return source.equals("epay") ? "易宝" : source.equals("alipay") ? "支付宝"
				: "未知";
	}

	/**
	 * 设置标题文本
	 */
	private void setTitleText(View content, String viewid, String text) {
		TextView textView = (TextView) content.findViewById(ResourcesManager.getViewId(this,viewid));
		// The layout text is the format string, so it needs one placeholder for the value.
		String format = textView.getText().toString();
		textView.setText(Html.fromHtml(String.format(format, text)));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// The footer counts as a row, so with 100 records the footer is position 100.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 如果滑动到最后一条记录，则拉取更多记录加入列表底部
		if (lastItem == count && scrollState == SCROLL_STATE_IDLE) {
			moreView.setVisibility(View.VISIBLE);
			// loadMoreData ignores this while a request is pending or after the last page, so
			// repeated scrolls do not stack requests.
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 更新我的充值记录
	 * 
	 * @param payLogs
	 */
	private void updatePaylogList(final JSONArray payLogs) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mLoading = false;
				try {
					int len = payLogs.length();
					// An empty array leaves the footer in place; mLoading is already cleared, so
					// the next scroll can retry.
					if (len == 0) {
						return;
					}

					for (int i = 0; i < len; ++i) {
						listData.add(payLogs.get(i));
						if (i == len - 1) {
							JSONObject obj = (JSONObject) payLogs.get(i);
							// Only the last record's order_id is kept, and it becomes the cursor
							// for the next request.
							mMinOrderId = obj.getString("order_id");
						}
					}
					count = listData.size();
					payItemAdapter.notifyDataSetChanged();
					moreView.setVisibility(View.GONE);

					// 当返回的结果数小于该值, 则判断记录以经加载完毕
					if (len < maxPerGetCount) {
						jd_list_pay.removeFooterView(moreView);
						mNoMore = true;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 在没有记录的情况下, 不显示列表
	 */
	private void noMoreData() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The no-records text replaces the list only when no page has arrived yet; a later
				// empty result only removes the footer.
				if (mIsFirst) {
					jd_text_nolog.setVisibility(View.VISIBLE);
					jd_list_pay.setVisibility(View.INVISIBLE);
					mIsFirst = false;
				}

				jd_list_pay.removeFooterView(moreView);
				mNoMore = true;
			}
		});
	}

	private void loadMoreData() {
		if (mNoMore || mLoading) {
			return;
		}
		mLoading = true;

		// 充值日志请求参数
		List<NameValuePair> params = PlatformHelper.getLoginedListParams("getPayLog");
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_MIN_NID,mMinOrderId));
		HttpRequest.doPostWithoutLoading(PlatformConst.URL_LOGIN, params, new IRequestCallback() {
			@Override
			public void onSuccess(String info) throws JSONException {
				PlatformLogger.doLogger(info);
				JSONObject json = new JSONObject(info);
				if (json.getInt("code") != 0) {
					mLoading = false;
					PlatformHelper.showToast(ActivityUserPayLog.this, json.getString("msg"));
				} else if (json.getInt("count") > 0) {
					maxPerGetCount = json.getInt("maxCount");
					mIsFirst = false;
					updatePaylogList(json.getJSONArray("paylog"));
				} else {
					noMoreData();
				}
			}

			@Override
			public void onError(String info) {
				mLoading = false;
				PlatformLogger.doLogger(info);
			}
		});
	}

	/**
	 * Created as a field, so it is bound to the UI thread that constructs the activity, and
	 * loadMoreData is called there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				loadMoreData();
				payItemAdapter.notifyDataSetChanged();
			}
		}
	};

}
