/*
 * Shows a paged list of user entries fetched for the content type given in the launching intent,
 * with pull-to-refresh and load-more. Each load runs UserService.getIAUserCommentList on a
 * BackgroundWorker and stores the page in arrayAttention. doLoadDataComplete then builds the
 * adapter from the first non-empty result, or hands later pages to the existing adapter.
 * currentPageIndex is the shared paging state: refresh sets it to 1, load-more raises it, and an
 * empty or failed later page lowers it again. Tapping an entry row stores that entry in AppContext
 * and opens ForecastDetailActivity for its userId.
 */
package com.rallaren.wealthmall.membercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.NewsAttentionAdapter;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.control.ListViewEx;
import com.rallaren.wealthmall.forecast.ForecastDetailActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.UserService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionInfoActivity extends BaseNavigationActivity {
	private ListViewEx attentionList;

	/**
	 * One-based page number sent to the service, which is asked for 20 rows per page.
	 */
	private int currentPageIndex = 1;
	/**
	 * Written by the background job and read by the completion handler, so it holds only the most
	 * recently fetched page, not the whole list.
	 */
	private JSONArray arrayAttention;
	private NewsAttentionAdapter attentionAdapter;
	
	private String contentType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before the first load because every request sends it.
		contentType = getIntent().getStringExtra("contentType");
		loadAttentionData();
	}

	@Override
	protected void setRootView() {
		super.setRootView();
		setContentView(R.layout.new_activity_attention);
	}

	@Override
	protected void loadViews() {
		super.loadViews();
		
		attentionList = (ListViewEx) this.findViewById(R.id.attentionList);
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
		attentionList.setOnItemClickListener(new SetItemClickListener());
	}

	public void loadAttentionData() {
		loadAttentionData(null, null);
	}

	public void loadAttentionData(String industryCode, String industryName) {
		// The loading placeholder is shown only while the list has no adapter, so later loads keep
		// the current rows on screen.
		if (attentionList.getAdapter() == null) {
			displayListLoading(attentionList);
		}
		
		AppUtil.doLog("加载关注用户列表");
		BackgroundWorker worker = new BackgroundWorker(doLoadData, doLoadDataComplete);
		worker.runWorkerAsync(this);
	}
	
	private DoWorkHandler doLoadData = new DoWorkHandler() {
		@Override
		public void onDoing() {
			arrayAttention = UserService.getIAUserCommentList(contentType, "-1", "-1", currentPageIndex + "", "20");
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler doLoadDataComplete = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Page 1 loads come from the first load or a refresh, so only they close the
				// refresh indicator.
				if (currentPageIndex == 1) {
					attentionList.onRefreshComplete();
				}
				
				// An empty later page means the end was reached, so the index steps back and the
				// next load-more asks for that page again; e.g. page 3 comes back empty, the index
				// returns to 2, and the next tap requests 3.
				if (currentPageIndex != 1 && (arrayAttention == null || arrayAttention.length() == 0)) {
					currentPageIndex--;
					toastShortMessage("已到最后一页");
				}

				// With no adapter yet, the listeners are attached here; if this page is empty the
				// adapter stays null and the next refresh comes back to this branch.
				if (attentionAdapter == null) {
					attentionList.setOnRefreshListener(new ListViewEx.OnRefreshListener() {

						@Override
						public void onRefresh() {
							currentPageIndex = 1;
							loadAttentionData();
						}
					});

					// The footer and load-more listener are set up only when there is at least one
					// row to page from.
					if (arrayAttention != null && arrayAttention.length() != 0) {
						attentionList.initFooterView();

						attentionList.setOnLoadMoreListenerListener(OnClickLoadMore);

						attentionAdapter = new NewsAttentionAdapter(AttentionInfoActivity.this, arrayAttention);
						attentionList.setAdapter(attentionAdapter);
					} else {
						displayListNoData(attentionList);
					}

				} else {
					// The second argument is true only when currentPageIndex is above 1, which
					// tells a later page apart from a refresh.
					attentionAdapter.resetData(arrayAttention, currentPageIndex <= 1 ? false : true);
					attentionList.onLoadMoreComplete();
				}

				AppUtil.doLog("加载预测列表完成");
				break;
			// A failed load ends the refresh and the load-more, and a failed load-more gives its
			// page index back. No toast is shown.
			case 2:
				AppUtil.doLog("加载预测列表异常");
				if (currentPageIndex > 1) {
					currentPageIndex--;
					attentionList.onLoadMoreComplete();
				}
				attentionList.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
	
	private View.OnClickListener OnClickLoadMore = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			// The page is raised before loading so that doLoadData requests the next page.
			currentPageIndex++;
			loadAttentionData();
		}
	};

	// //////////////////// 数据方法以上 //////////////////////
	// //////////////////// 界面事件以下 //////////////////////

	private class SetItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Placeholder rows carry a string tag: taps on "nodata" and "loading" rows are
			// ignored, and a "login" row opens the login screen instead of the details.
			if (view.getTag() != null) {
				String cTag = view.getTag().toString();
				if (cTag.equals("nodata") || cTag.equals("loading")) {
					return;
				} else if (cTag.equals("login")) {
					toastShortMessage("请登录后查看");
					AppContext.getMainActivity().showUserLogin(null);
					return;
				}
			}

			try {
				// The entry is stored in AppContext before ForecastDetailActivity starts; if
				// userId is missing, the JSONException ends the tap with nothing opened.
				JSONObject objCurrent = (JSONObject) attentionAdapter.getItem(position);
				
				AppContext.setCurrentViewFinanceSet(objCurrent);
				AppContext.setLastForecastStock(objCurrent);
				Intent intent = new Intent(AttentionInfoActivity.this, ForecastDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId", objCurrent.getString("userId"));
				intent.putExtras(bundle);
				displayActivity(intent);
			} catch (JSONException e) {
			}
		}
	}
}
