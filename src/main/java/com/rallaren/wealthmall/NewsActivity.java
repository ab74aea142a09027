/*
 * Shows a paged news list under a swipeable strip of suggested items. loadData runs doLoadData on
 * a BackgroundWorker, which fetches a suggestion array and a news array for currentPageIndex, and
 * doLoadComplete then gets 1 for success or 2 for failure. The first successful load in
 * loadNewsComplete builds the suggestion views, the adapter and the refresh and load-more hooks;
 * later loads only reset the adapter's data. currentPageIndex is shared state: load-more raises
 * it, refresh sets it to 1, and an empty or failed page lowers it again. Every touch goes through
 * the GestureDetector: a fling flips the strip and sets isFling, which keeps the end of that fling
 * from opening an item.
 */
package com.rallaren.wealthmall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.rallaren.wealthmall.adapter.NewsAdapter;
import com.rallaren.wealthmall.base.BaseActivity;
import com.rallaren.wealthmall.control.ListViewEx;
import com.rallaren.wealthmall.control.SuggestItemView;
import com.rallaren.wealthmall.entities.NewsInfo;
import com.rallaren.wealthmall.news.NewsInfoActivity;
import com.rallaren.wealthmall.news.StarsFinanActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.UserService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯
 */
@SuppressLint("ClickableViewAccessibility")
public class NewsActivity extends BaseActivity implements GestureDetector.OnGestureListener {
	private JSONArray arrayNewsList;// 要显示的资讯集合
	private JSONArray arraySuggest;
	private ProgressBar prgLoading;
	private RelativeLayout laySuggestInfo, layTips;
	private ListViewEx lstNews;
	private ViewFlipper laySuggests;
	private int currentPageIndex = 1;
	private NewsAdapter newsAdapter;
	private GestureDetector detector;
	/**
	 * Set by onFling and cleared on each new ACTION_DOWN inside laySuggests, so a suggestion click
	 * is ignored only when it ends a fling.
	 */
	private boolean isFling = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		detector = new GestureDetector(this);
		// loadData reads lstNews and prgLoading, so the views must already be bound when onCreate
		// reaches this call.
		loadData();

		if (AppContext.isFirstUseEnter()) {
			layTips.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_news);
	}

	/**
	 * 初始化视图
	 */
	protected void loadViews() {
		laySuggestInfo = (RelativeLayout) findViewById(R.id.laySuggestInfo);
		layTips = (RelativeLayout) findViewById(R.id.layTips);
		// The flipper is created in code and added to laySuggestInfo, and not looked up in the
		// layout. Its onInterceptTouchEvent always returns false, so the child item views still
		// get their touches; it only resets isFling when a new press starts.
		laySuggests = new ViewFlipper(NewsActivity.this) {
			public boolean onInterceptTouchEvent(final MotionEvent ev) {
				final int action = ev.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					isFling = false;
					break;
				}
				return false;
			}
		};

		laySuggestInfo.addView(laySuggests);
		prgLoading = (ProgressBar) findViewById(R.id.prgLoading);
		lstNews = (ListViewEx) findViewById(R.id.lstNews);
	}

	protected void addListenerToViews() {
		lstNews.setOnItemClickListener(new NewsClickListener());
		layTips.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layTips.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		AppUtil.doLog("加载资讯内容"); // 调试信息
		// The loading placeholder and spinner appear only while the list has no adapter yet;
		// refresh and load-more rely on the list's own indicators.
		if (lstNews.getAdapter() == null) {
			displayListLoading(lstNews);
			prgLoading.setVisibility(View.VISIBLE);
		}

		BackgroundWorker worker = new BackgroundWorker(doLoadData, doLoadComplete);
		worker.runWorkerAsync(this);
	}

	/**
	 * 执行加载资讯事件
	 */
	private DoWorkHandler doLoadData = new DoWorkHandler() {
		@Override
		public void onDoing() {
			// Both requests use a page size of 6 and the same page index, with "1" for suggestions
			// and "0" for the list. arraySuggest is read only while newsAdapter is still null.
			arraySuggest = UserService.getNewsList("1", "ALL", "CreateTime", 6, currentPageIndex);
			arrayNewsList = UserService.getNewsList("0", "ALL", "CreateTime", 6, currentPageIndex);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doLoadComplete = new Handler() {
		@Override
		public void handleMessage(Message m) {
			// 1 means the load finished and 2 means it failed. On 2 the spinner, the refresh and the
			// load-more are ended, and a failed load-more gives its page index back.
			switch (m.what) {
			case 2:
				AppUtil.doLog("加载资讯内容异常"); // 调试信息
				prgLoading.setVisibility(View.GONE);
				if (currentPageIndex > 1) {
					currentPageIndex--;
					lstNews.onLoadMoreComplete();
				}
				lstNews.onRefreshComplete();
				break;
			case 1:
				AppUtil.doLog("加载资讯内容完成"); // 调试信息
				loadNewsComplete(true);
				break;
			}
		}
	};

	private void loadNewsComplete(boolean loadImage) {
		prgLoading.setVisibility(View.GONE);
		// append is taken before any rollback below. For example, if page 3 comes back empty, the
		// index drops to 2 but append stays true, so resetData is called with the empty array in
		// append mode.
		boolean append = currentPageIndex > 1;
		// An empty first page is not rolled back; it falls through to the no-data placeholder
		// instead.
		if (currentPageIndex != 1 && (arrayNewsList == null || arrayNewsList.length() == 0)) {
			currentPageIndex--;
			toastShortMessage("已到最后一页");
		}

		try {
			if (newsAdapter == null) {// 如果是第一次加载
				// 初始化下拉刷新事件
				lstNews.setOnRefreshListener(new ListViewEx.OnRefreshListener() {
					@Override
					public void onRefresh() {
						currentPageIndex = 1;
						loadData();
					}
				});

				// 处理推荐资讯
				JSONArray arraySuggestFact = arraySuggest;
				// The null check sits in the loop condition, so a missing suggestion array simply
				// adds no items.
				for (int i = 0; arraySuggestFact != null && i < arraySuggestFact.length(); i++) {
					final JSONObject objCurrent = arraySuggestFact.getJSONObject(i);
					// Only ob_type 1 or 2 gets a SuggestItemView; entries of any other type are
					// skipped.
					if (objCurrent.getInt("ob_type") == 1 || objCurrent.getInt("ob_type") == 2) {
						final SuggestItemView suggestItemView = new SuggestItemView(this, arraySuggestFact.getJSONObject(i), loadImage);
						suggestItemView.setOnClickImage(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!isFling) {
									NewsInfo newsInfo = NewsInfo.fromJSON(objCurrent);
									try {
										// Type 2 opens StarsFinanActivity. Type 1 opens
										// NewsInfoActivity, and when the clicked view has a tag it
										// is parsed as an int DisplayType; a non-numeric tag
										// throws NumberFormatException, which is caught, so
										// nothing opens.
										if (objCurrent.getInt("ob_type") == 2) {
											Intent intent = new Intent(AppContext.getMainActivity(), StarsFinanActivity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("NewsInfo", newsInfo);

											intent.putExtras(bundle);
											AppContext.getMainActivity().displayActivity(intent);
										} else {
											Intent intent = new Intent(AppContext.getMainActivity(), NewsInfoActivity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("NewsInfo", newsInfo);
											if (v.getTag() != null) {
												bundle.putInt("DisplayType", Integer.parseInt(v.getTag().toString()));
											}

											intent.putExtras(bundle);
											AppContext.getMainActivity().displayActivity(intent);
										}
									} catch (NumberFormatException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
						laySuggests.addView(suggestItemView);
					}
				}

				// This runs only while newsAdapter is null, so the footer, load-more and adapter
				// are set up only when the first load returned items. Otherwise the no-data
				// placeholder shows and newsAdapter stays null, so the next load comes through
				// this first-load branch again.
				if (arrayNewsList != null && arrayNewsList.length() != 0 || newsAdapter != null) {
					lstNews.initFooterView();
					lstNews.setOnLoadMoreListenerListener(OnClickLoadMore);

					newsAdapter = new NewsAdapter(this, arrayNewsList, loadImage);
					lstNews.setAdapter(newsAdapter);
				} else {
					displayListNoData(lstNews);
				}
			} else { // 已经加载过了
				// Page 1, from a refresh, replaces the rows; later pages append to them.
				newsAdapter.resetData(arrayNewsList, append);
				lstNews.onLoadMoreComplete();
			}

			// Page 1 is only reached by a first load or a pull-to-refresh, so only then is the
			// refresh indicator closed.
			if (currentPageIndex == 1) {
				lstNews.onRefreshComplete();
			}
		} catch (JSONException e) {
		}
	}

	private View.OnClickListener OnClickLoadMore = new View.OnClickListener() {
		public void onClick(View v) {
			// The index is raised before loading. loadNewsComplete lowers it again if the page is
			// empty, and a failed load lowers it too.
			currentPageIndex++;
			loadData();
		}
	};

	/**
	 * 资讯列表点击事件
	 */
	private class NewsClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (view.getTag() != null) {
				String cTag = view.getTag().toString();
				// Placeholder rows tagged "nodata" or "loading" carry no news item, so taps on
				// them are ignored.
				if (cTag.equals("nodata") || cTag.equals("loading")) {
					return;
				}
			}

			try {
				// Any failure here, such as a position with no row in the adapter or a bad JSON
				// item, is swallowed and nothing opens.
				JSONObject objCurrent = (JSONObject) newsAdapter.getItem(position);
				NewsInfo newsInfo = NewsInfo.fromJSON(objCurrent);

				Intent intent = new Intent(AppContext.getMainActivity(), NewsInfoActivity.class);
				Bundle bundle = new Bundle(); // 新建Bundle对象
				bundle.putSerializable("NewsInfo", newsInfo);
				intent.putExtras(bundle);
				AppContext.getMainActivity().displayActivity(intent);
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Each event is handed to the detector before normal dispatch, so a fling anywhere on screen
	 * is seen even when a child consumes it. The method always returns true.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		return true;
	}

	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean suceess = false;
		// There is a 120 px horizontal threshold and no velocity check. For example, a press at
		// x=300 lifted at x=450 gives -150, which is a right swipe and shows the previous item;
		// lifted at x=150 gives e2-e1 = -150, which shows the next one.
		if ((e1.getX() - e2.getX()) < -120) {
			laySuggests.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_in_from_left));
			laySuggests.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_out_to_right));
			laySuggests.showPrevious();
			isFling = true;
			suceess = true;
		} else if ((e2.getX() - e1.getX()) < -120) {
			laySuggests.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_in_from_right));
			laySuggests.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_out_to_left));
			laySuggests.showNext();
			isFling = true;
			suceess = true;
		}
		return suceess;
	}
}
