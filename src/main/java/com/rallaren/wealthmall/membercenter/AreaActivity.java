/*
 * Paged list of activity-zone news loaded from UserService twenty items at a time. loadData starts
 * a background fetch of page currentPageIndex. On the first non-empty result the completion
 * handler builds the adapter and the refresh and load-more listeners; later results go to the
 * existing adapter, replacing the rows on page 1 and appending after it. Pull-to-refresh resets
 * the index to 1 and load-more raises it by one; failures and empty pages roll it back so the same
 * page can be asked for again. Tapping a news row opens StarsFinanActivity through the main
 * activity.
 */
package com.rallaren.wealthmall.membercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.PlatformAreaAdapter;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.control.ListViewEx;
import com.rallaren.wealthmall.entities.NewsInfo;
import com.rallaren.wealthmall.news.StarsFinanActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.UserService;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class AreaActivity extends BaseNavigationActivity {

	private ProgressBar prgLoading;
	private ListViewEx lstNews;
	/**
	 * 1-based number of the most recently requested page. It is raised before a load-more fetch
	 * and lowered again when that fetch fails or comes back empty.
	 */
	private int currentPageIndex = 1;
	private PlatformAreaAdapter platformAreaAdapter;
	private JSONArray arrayNewsList;
	private boolean isFling = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setNavigationTitle("活动专区");
		loadData();
	}
	
	@Override
    protected void setRootView(){
		super.setRootView();
		setContentView(R.layout.activity_platformarea);
	}
	
	@Override
	protected void loadViews() {
		super.loadViews();
		this.prgLoading = (ProgressBar) findViewById(R.id.prgLoading);
		this.lstNews = (ListViewEx) findViewById(R.id.lstNews);
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
		lstNews.setOnItemClickListener(new NewsClickListener());
	}

	/**
	 * Called from onCreate, the refresh listener and the load-more click; each caller sets
	 * currentPageIndex first.
	 */
	public void loadData() {
		AppUtil.doLog("加载资讯内容");
		// The placeholder and spinner appear only while no adapter is set, so paging and refresh
		// keep the current rows visible.
		if (this.lstNews.getAdapter() == null) {
			displayListLoading(this.lstNews);
			this.prgLoading.setVisibility(View.VISIBLE);
		}
		BackgroundWorker backgroundWorker = new BackgroundWorker(doLoadData, doLoadComplete);
		backgroundWorker.runWorkerAsync(this);
	}

	private DoWorkHandler doLoadData = new DoWorkHandler() {
		@Override
		public void onDoing() {	
                			// Fetches page currentPageIndex with a page size of 20. The result
                			// replaces arrayNewsList.
                			arrayNewsList = UserService.getNewsList("2","ALL", "CreateTime", 20, currentPageIndex);							
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doLoadComplete = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				AppUtil.doLog("加载资讯内容完成");
				loadNewsComplete(true);
				break;
			// Message 2 ends the spinner, the refresh and the load-more; a failed load-more gives its
			// page index back.
			case 2:
				AppUtil.doLog("加载资讯内容异常");
				prgLoading.setVisibility(View.GONE);
				// For example, a failed load of page 3 sets the index back to 2 and closes the
				// footer, while a failed page 1 only ends the refresh.
				if (currentPageIndex > 1) {
					currentPageIndex--;
					lstNews.onLoadMoreComplete();
				}
				lstNews.onRefreshComplete();
				break;
			}
		}

	};

	private void loadNewsComplete(boolean loadImage) {
		this.prgLoading.setVisibility(View.GONE);
		// Taken before the empty-page rollback, so an empty page 2 still appends, adding nothing,
		// and the index then reads 1.
		boolean append = this.currentPageIndex > 1;
		// An empty page after the first rolls the index back, so a later load-more asks for the
		// same page again. For example, an empty page 3 sets the index to 2.
		if (this.currentPageIndex != 1 && (arrayNewsList == null || arrayNewsList.length() == 0)) {
			this.currentPageIndex--;
			toastShortMessage("已到最后一页");
		}
		if (platformAreaAdapter == null) {
			// Attached on each completion that finds no adapter yet.
			lstNews.setOnRefreshListener(new ListViewEx.OnRefreshListener() {
				public void onRefresh() {
					// Pull-to-refresh always restarts from page 1.
					currentPageIndex = 1;
					loadData();
				}
			});
			// An empty first result shows the no-data view and attaches no load-more listener. The
			// next completion takes this branch again.
			if ((arrayNewsList == null || arrayNewsList.length() == 0) && platformAreaAdapter == null) {
				displayListNoData(lstNews);
			} else {
				// The footer and the load-more listener are set up once, together with the
				// adapter.
				this.lstNews.initFooterView();
				this.lstNews.setOnLoadMoreListenerListener(OnClickLoadMore);
				platformAreaAdapter = new PlatformAreaAdapter(this, arrayNewsList, loadImage);
				lstNews.setAdapter(platformAreaAdapter);
			}
		} else {
			// The flag is true only for pages after the first.
			platformAreaAdapter.resetData(arrayNewsList, append);
			this.lstNews.onLoadMoreComplete();
		}

		// Refresh completion is signalled only after page 1 has loaded.
		if(this.currentPageIndex == 1){
			this.lstNews.onRefreshComplete();
		}
	}

	private View.OnClickListener OnClickLoadMore = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Raised before the fetch; the completion or failure path lowers it again if that page
			// yields nothing.
			currentPageIndex++;
			loadData();
		}
	};

	private class NewsClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (view.getTag() != null) {
				String cTag = view.getTag().toString();
				// Status rows carry no news item, so taps on them are ignored.
				if (cTag.equals("nodata") || cTag.equals("loading"))
					return;
			}
			// Any failure while reading the item or opening the screen is swallowed, so the tap
			// does nothing.
			try {
				// The position is passed straight to the adapter's getItem as the row index.
				JSONObject objCurrent = (JSONObject) platformAreaAdapter.getItem(position);
				NewsInfo newsInfo = NewsInfo.fromJSON(objCurrent);
		        Intent intent = new Intent(AppContext.getMainActivity(), StarsFinanActivity.class);
		        Bundle bundle = new Bundle();
		        bundle.putSerializable("NewsInfo", newsInfo  );
		        intent.putExtras(bundle);
		        // The screen opens from the main activity, with its animated transition, not from
		        // this one.
		        AppContext.getMainActivity().displayActivity(intent);		        
			}
			catch(Exception ex){
			}	
		}
	}
}
