/*
 * Shows the logged-in user's feedback questions as a paged list, fetched from the server with the
 * "getFeedback" request. loadMoreData sends one page request keyed by mMinNid. Its callback hands
 * a non-empty page to updateQuestionList and an empty one to noMoreData, and both of these change
 * views on the UI thread. mLoading blocks a second request while one is pending, and mNoMore
 * blocks all further requests once the server has no more. Scrolling onto the footer view while
 * idle queues the next page through mHandler, and tapping a row opens the detail screen.
 */
package com.almevia.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGmMyQuestion extends Activity implements AbsListView.OnScrollListener{
	ListView jd_list_pay;
	TextView jd_text_nolog;
	
	// 加载更多
		private boolean mIsFirst = true; // 标记第一次打开
		/**
		 * Set once a short or empty page arrives and never cleared, so no more requests go out for
		 * the life of the screen.
		 */
		private boolean mNoMore = false; 
		private boolean mLoading = false; // 上一页的请求还未返回
		// 用于分页处理
		private String mMinNid = "0"; // 当前最小的消息id号
		/**
		 * Replaced by the server's "maxCount" on every successful reply; a page shorter than this
		 * is taken as the last page.
		 */
		private int maxPerGetCount = 100; // 每页最多加载数量
	

	private ArrayList<Object> listData;
	QuestionItemAdapter questionItemAdapter;
	

	View moreView;	
	/**
	 * Position of the last visible row, kept by onScroll and compared with count to tell when the
	 * footer is on screen.
	 */
	int lastItem;
	/**
	 * Number of loaded items, which is also the footer's position in the list.
	 */
	int count;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int activity_question = ResourcesManager.getLayoutId(this, "jd_activity_gm_myquestion");
		setContentView(activity_question);		
		Button jd_btnClose = (Button) ResourcesManager.getViewTypeId(this, "jd_btnClose");
		jd_btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
		
		jd_text_nolog = (TextView) ResourcesManager.getViewTypeId(this, "jd_text_nolog");
		jd_list_pay = (ListView) ResourcesManager.getViewTypeId(this, "jd_list_pay");
		int jd_list_pay_log_more = ResourcesManager.getLayoutId(this, "jd_list_pay_log_more");
		moreView = getLayoutInflater().inflate(jd_list_pay_log_more, null);
		// The footer is added before setAdapter, an order older Android versions require for
		// footer views.
		jd_list_pay.addFooterView(moreView);
		
		listData = new ArrayList<Object>();
		questionItemAdapter = new QuestionItemAdapter(this, listData);
		jd_list_pay.setAdapter(questionItemAdapter);

		mIsFirst = true;
		
		loadMoreData();
		jd_list_pay.setOnScrollListener(this);



		jd_list_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 底部的加载更多view不对应数据
				if (position >= listData.size())
					return;
				// Row positions index listData directly because the footer is the only extra view
				// in the list.
				JSONObject itemInfo = (JSONObject) listData.get(position);
				showQuestionDetails(itemInfo);
				
			}
		});
	}
	
	
	/**
	 * Defers the load to a later pass of the message loop instead of running it inside the scroll
	 * callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				loadMoreData();
				questionItemAdapter.notifyDataSetChanged();
			}
		}
	};
	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: rows 95 to 100 visible gives 95 + 6 - 1 = 100, which is the footer's position
		// once 100 items are loaded.
		lastItem = firstVisibleItem + visibleItemCount - 1; 
		
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Fires only when scrolling stops with the footer as the last visible row; before any data
		// both values are 0, so only mLoading holds back a duplicate request.
		if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			moreView.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessage(0); 
		}		
		
	}
	
	private void updateQuestionList(final JSONArray questions) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Cleared first so that an empty page still frees the next request.
				mLoading = false;
				try {
					int len = questions.length();

					if (len == 0)
						return;
					for (int i = 0; i < len; i++) {
						listData.add(questions.get(i));
						if (i == len - 1) {
							JSONObject item = (JSONObject) questions.get(i);
							// The last element's nid becomes the cursor for the following request.
							mMinNid = item.getString("nid");
						}
					}
					count = listData.size();

					questionItemAdapter.notifyDataSetChanged();
					moreView.setVisibility(View.GONE);
					// Example: with maxCount 100, a page of 37 items removes the footer and stops
					// further loading.
					if (len < maxPerGetCount) {
						jd_list_pay.removeFooterView(moreView);// 去掉底部view
						mNoMore = true;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void noMoreData() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The empty-state text replaces the list only when nothing has been shown yet; a
				// later empty page just drops the footer.
				if (mIsFirst) {
					jd_text_nolog.setVisibility(View.VISIBLE);
					jd_list_pay.setVisibility(View.INVISIBLE);
					mIsFirst = false;
				}

				jd_list_pay.removeFooterView(moreView);// 去掉底部view
				mNoMore = true;
			}
		});
	}
	
	private void loadMoreData() {
		if (mNoMore || mLoading)
			return;
		mLoading = true;
		List<NameValuePair> params = PlatformHelper
				.getLoginedListParams("getFeedback");
		params.add(new BasicNameValuePair(
				PlatformConst.URL_POST_FIELDS_KEY_MIN_NID, mMinNid));// 最小请求nid
		IRequestCallback callback = new IRequestCallback() {
			@Override
			public void onSuccess(String info) throws JSONException {
				PlatformLogger.doLogger(info);
				JSONObject json = new JSONObject(info);
				int code = json.getInt("code");
				// Any nonzero code shows the server's "msg" and allows a retry; mLoading is
				// cleared here because neither updateQuestionList nor noMoreData is reached.
				if (code == 0) {
					int count = json.getInt("count");

					maxPerGetCount = json.getInt("maxCount");
					if (count > 0) {
						// Cleared here so that a later empty page does not put the empty-state
						// text over rows already loaded.
						mIsFirst = false;
						JSONArray questions = json.getJSONArray("feedback");
						updateQuestionList(questions);
					} else {
						noMoreData();
					}
				} else {
					mLoading = false;
					String msg = json.getString("msg");
					PlatformHelper.showToast(ActivityGmMyQuestion.this, msg);
				}
			}

			@Override
			public void onError(String info) {
				// Clears the guard so the next idle scroll onto the footer can retry.
				mLoading = false;
				PlatformLogger.doLogger(info);
			}
		};
		HttpRequest.doPostWithoutLoading(PlatformConst.URL_LOGIN, params,
				callback);

	}
	
	
	private void showQuestionDetails(JSONObject itemInfo){
		startActivity(new Intent(this, ActivityGmMyQuestionDetail.class));
	}

}
