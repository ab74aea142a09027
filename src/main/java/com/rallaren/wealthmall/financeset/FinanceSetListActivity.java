/*
 * Shows one of several lists of investment portfolios fetched from PortfolioService, picked by the
 * ListType intent extra or later by changeSetDataType. Each load goes through loadSetData, which
 * sets which views are visible and hands doLoadSetData and doLoadSetDataComplete to a
 * BackgroundWorker. The fetch fills arrayFS and arrayFS2, and the handler then builds or updates
 * the adapters. listType, sort, currentPageIndex, the arrays and the adapters are shared between
 * the click listeners, the fetch and the handler. Refresh sets the page back to 1 and load-more
 * raises it; a sort or type change clears financeSetAdapter so the next result builds a new one.
 */
package com.rallaren.wealthmall.financeset;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.FinanceSetAdapter;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.control.ListViewEx;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.PortfolioService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Portfolio list screen. It is used both on its own with a navigation bar and inside the main
 * activity, and its behaviour depends on listType.
 */
@SuppressLint("NewApi")
/**
 * 投资组合列表页面
 */
public class FinanceSetListActivity extends BaseNavigationActivity {
	/**
	 * One of Org, Mine, Mine2, Create, OtherCreate, Earnings, Liveness, Popular or New; the code
	 * checks some branches with contains, so Mine and Mine2 share the attention-list fetch.
	 */
	private String listType;

	private RelativeLayout layContainter;
	private RelativeLayout layFinanceSet1, layFinanceSet2;
	private ListViewEx lstFinanceSet, lstFinanceSet2;
	private ImageButton btnSortType, btnHide;
	private LinearLayout laySortType;
	private RelativeLayout layTips;

	/**
	 * Results of the last fetch. arrayFS2 holds the created list and is filled only for the Mine
	 * type.
	 */
	private JSONArray arrayFS, arrayFS2;
	private FinanceSetAdapter financeSetAdapter, financeSetAdapter2;

	/**
	 * Null, or a sort key: all, day, month or year from the sort buttons, or attention or time set
	 * by the fetch for the Liveness and New types.
	 */
	private String sort = null;

	private String otherUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The ListType extra must be present, because every equals call below dereferences it.
		listType = getIntent().getStringExtra("ListType");
		// Needs the views already bound, since loadSetData and the branches below use btnSortType
		// and layContainter.
		loadSetData();

		if (listType.equals("Org")) {
			AppContext.setMoreFinanceSetListActivity(this);
		} else if (listType.equals("Mine")) {
			AppContext.setMyFinanceSetListActivity(this);
		} else if (listType.equals("Create")) {
			setNavigationTitle("已创建的投资组合");

			layContainter.setBackgroundResource(R.drawable.bg_repeat);
			AppContext.setCreatedFinanceSetListActivity(this);
		} else if (listType.equals("Mine2")) {
			layContainter.setBackgroundResource(R.drawable.bg_repeat);
			setNavigationTitle("已关注的投资组合");
		} else if (listType.equals("Earnings")) {
			sort = "all";
		} else if (listType.equals("OtherCreate")) {
			otherUserName = getIntent().getStringExtra("OtherUserName");
			setNavigationTitle(otherUserName + "创建的组合");
			layContainter.setBackgroundResource(R.drawable.bg_repeat);
		}

		// The navigation bar is shown only for the types opened as a standalone screen;
		// SetItemClickListener opens details from this activity for the same three types.
		setNavigationBarEnabled(listType.equals("Create") || listType.equals("Mine2")
				|| listType.equals("OtherCreate"));

		// The first-use tips overlay appears only on the earnings ranking; tapping it hides it
		// through onClickButton.
		if (AppContext.isFirstUseEnter() && listType.equals("Earnings")) {
			layTips.setVisibility(View.VISIBLE);
		}
		AppContext.setMoreFinanceSetListActivity(this);
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_financesetlist);
	}

	@Override
	protected void loadViews() {
		super.loadViews();

		layContainter = (RelativeLayout) findViewById(R.id.layContainter);

		lstFinanceSet = (ListViewEx) findViewById(R.id.lstFinanceSet);

		layFinanceSet1 = (RelativeLayout) findViewById(R.id.layFinanceSet1);
		layFinanceSet2 = (RelativeLayout) findViewById(R.id.layFinanceSet2);
		lstFinanceSet2 = (ListViewEx) findViewById(R.id.lstFinanceSet2);

		btnSortType = (ImageButton) findViewById(R.id.btnSortType);
		btnHide = (ImageButton) findViewById(R.id.btnHide);
		laySortType = (LinearLayout) findViewById(R.id.laySortType);
		layTips = (RelativeLayout) findViewById(R.id.layTips);
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();

		lstFinanceSet.setOnItemClickListener(new SetItemClickListener());
		lstFinanceSet2.setOnItemClickListener(new SetItemClickListener());

		btnSortType.setOnClickListener(onClickButton);
		btnHide.setOnClickListener(onClickButton);

		layTips.setOnClickListener(onClickButton);

		// Gives the sort listener only to children whose class is exactly Button, not to
		// subclasses or other views such as dividers.
		for (int i = 0; i < laySortType.getChildCount(); i++) {
			View objChild = laySortType.getChildAt(i);

			if (objChild.getClass() == Button.class) {
				Button btnST = (Button) objChild;
				btnST.setOnClickListener(onClickSortTypeButton);
			}
		}
	}

	private class SetItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tagged rows are placeholders drawn by displayListRequiredLogin, displayListNoData or
			// displayListLoading, not portfolio items.
			if (view.getTag() != null) {
				String cTag = view.getTag().toString();

				if (cTag.equals("login")) {
					AppContext.getMainActivity().showUserLogin(null);
					return;
				} else if (cTag.equals("nodata") || cTag.equals("loading")) {
					return;
				}
			}

			try {
				// each list reads its item from its own adapter
				FinanceSetAdapter clickedAdapter = parent == lstFinanceSet2 ? financeSetAdapter2 : financeSetAdapter;
				if (clickedAdapter == null) {
					return; // the rows of an adapter dropped by a sort or type change, until the reload ends
				}
				JSONObject objCurrent = (JSONObject) clickedAdapter.getItem(position);
				AppContext.setCurrentViewFinanceSet(objCurrent);

				// Standalone types start the detail screen from this activity; embedded types go
				// through the main activity, so the detail opens in its container.
				Intent intent = new Intent(listType.equals("Create") || listType.equals("Mine2")
						|| listType.equals("OtherCreate") ?
						FinanceSetListActivity.this : AppContext.getMainActivity(), FinanceSetDetailActivity.class);
				Bundle bund = new Bundle();
				bund.putString("FSId", objCurrent.getString("id"));
				bund.putString("FSName", objCurrent.getString("name"));
				intent.putExtras(bund);

				if (listType.equals("Create") || listType.equals("Mine2") || listType.equals("OtherCreate")) {
					displayActivity(intent);
				} else {
					AppContext.getMainActivity().displayActivity(intent);
				}
			} catch (JSONException e) {
			}
		}
	}

	private View.OnClickListener onClickButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSortType:
				displaySortTypes(true);
				break;
			case R.id.btnHide:
				displaySortTypes(false);
				break;
			case R.id.layTips:
				if (layTips.getVisibility() == View.VISIBLE) {
					layTips.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener onClickSortTypeButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Resets every sort button to the unselected color first, so only the tapped one ends
			// up highlighted.
			for (int i = 0; i < laySortType.getChildCount(); i++) {
				View objChild = laySortType.getChildAt(i);

				if (objChild.getClass() == Button.class) {
					Button btnST = (Button) objChild;
					btnST.setTextColor(getResources().getColor(R.color.sorttype_textcolor_unselected));
				}
			}

			Button btnCurrent = (Button) v;
			btnCurrent.setTextColor(getResources().getColor(R.color.sorttype_textcolor_selected));

			// An unknown button id keeps the all sort, and the earnings title is left unchanged.
			String newSort = "all";
			switch (v.getId()) {
			case R.id.btnDaySort:
				newSort = "day";
				AppContext.getFinanceSetActivity().setCurrentEarningsText("日收益排行");
				break;
			case R.id.btnMonthSort:
				newSort = "month";
				AppContext.getFinanceSetActivity().setCurrentEarningsText("月收益排行");
				break;
			case R.id.btnYearSort:
				newSort = "year";
				AppContext.getFinanceSetActivity().setCurrentEarningsText("年收益排行");
				break;
			case R.id.btnAllSort:
				newSort = "all";
				AppContext.getFinanceSetActivity().setCurrentEarningsText("总收益排行");
				break;
			default:
				break;
			}

			displaySortTypes(false);

			// sort must be non-null here; the Earnings type, which alone shows btnSortType, sets
			// it to all. Tapping the current sort only closes the panel without reloading.
			if (!sort.equals(newSort)) {
				sort = newSort;
				currentPageIndex = 1;
				financeSetAdapter = null; // rebuilt with the new sort, whose figures it shows
				loadSetData();
			}
		}
	};

	/**
	 * Full width of the expanded sort panel, measured once on first use; zero means not yet
	 * measured.
	 */
	private int sortTypeWidth = 0;
	private void displaySortTypes(final boolean display) {
		// ValueAnimator and setAlpha need API 11, so older devices only swap visibility without
		// animation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (sortTypeWidth == 0) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) laySortType.getLayoutParams();
				// Panel width plus twice its left margin, for example 280 plus 2 times 10 gives
				// 300.
				sortTypeWidth = AppUtil.getWidth(laySortType) + lp.leftMargin * 2;
			}

			if (display) {
				laySortType.setVisibility(View.VISIBLE);
			} else {
				btnSortType.setVisibility(View.VISIBLE);
			}

			// Buttons stay hidden while the width changes so their text does not squeeze; they
			// come back in onAnimationEnd only when opening.
			for (int i = 0; i < laySortType.getChildCount(); i++) {
				View objChild = laySortType.getChildAt(i);
				objChild.setVisibility(View.INVISIBLE);
			}

			int minWidth = AppUtil.getWidth(btnSortType);

			// Animates the width between the sort button width and sortTypeWidth. With 60 and 300,
			// opening runs 60 to 300 and closing runs 300 to 60.
			ValueAnimator animSortType = ValueAnimator.ofFloat(display ? minWidth
					: sortTypeWidth, display ? sortTypeWidth : minWidth);
			animSortType.setDuration(250);
			animSortType.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = Float.parseFloat(animation
							.getAnimatedValue().toString());

					RelativeLayout.LayoutParams lpNew = (RelativeLayout.LayoutParams) laySortType.getLayoutParams();
					lpNew.width = (int) value;
					laySortType.setLayoutParams(lpNew);

					// The two alphas cross-fade from the width: at 150 of 300 the panel is 0.5 and
					// the button 0.5; at 300 the button is fully transparent.
					laySortType.setAlpha(value / sortTypeWidth);
					btnSortType.setAlpha(1 - value / sortTypeWidth);
				}
			});
			animSortType.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (!display) {
						btnSortType.setVisibility(View.VISIBLE);
						laySortType.setVisibility(View.GONE);
					} else {
						btnSortType.setVisibility(View.INVISIBLE);

						for (int i = 0; i < laySortType.getChildCount(); i++) {
							View objChild = laySortType.getChildAt(i);
							objChild.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			animSortType.setInterpolator(new DecelerateInterpolator(2f));
			animSortType.start();
		} else {
			if (!display) {
				btnSortType.setVisibility(View.VISIBLE);
				laySortType.setVisibility(View.INVISIBLE);
			} else {
				btnSortType.setVisibility(View.INVISIBLE);
				laySortType.setVisibility(View.VISIBLE);
			}
		}
	}

	public void changeSetDataType(String type) {
		// Asking for the current type does nothing; otherwise paging, sort and the main adapter
		// are reset as for a fresh screen.
		if (!listType.equals(type)) {
			listType = type;
			currentPageIndex = 1;
			sort = type.equals("Earnings") ? "all" : null; // as onCreate sets it for the type
			financeSetAdapter = null; // rebuilt for the new type, whose rows and figures it shows
			loadSetData();
		}
	}

	public void loadSetData() {
		if (listType.equals("Earnings")) {
			btnSortType.setVisibility(View.VISIBLE);
		} else {
			btnSortType.setVisibility(View.GONE);
		}

		// Only the Mine type shows the second section, the user's created portfolios, under the
		// followed list.
		if (listType.equals("Mine")) {
			layFinanceSet1.setVisibility(View.VISIBLE);
			layFinanceSet2.setVisibility(View.VISIBLE);
			lstFinanceSet2.setVisibility(View.VISIBLE);
		} else {
			layFinanceSet1.setVisibility(View.GONE);
			layFinanceSet2.setVisibility(View.GONE);
			lstFinanceSet2.setVisibility(View.GONE);
		}

		// The loading row appears only while a list has no adapter, so a reload keeps the old rows
		// visible until the result arrives.
		if (lstFinanceSet.getAdapter() == null) {
			displayListLoading(lstFinanceSet);
		}

		if (lstFinanceSet2.getAdapter() == null) {
			displayListLoading(lstFinanceSet2);
		}

		AppUtil.doLog("加载投资组合列表");
		BackgroundWorker worker = new BackgroundWorker(doLoadSetData,
				doLoadSetDataComplete);

		worker.runWorkerAsync(this);
	}

	private int currentPageIndex = 1;

	/**
	 * Fetch step run by the BackgroundWorker; it only fills arrayFS and arrayFS2 and leaves all
	 * view work to doLoadSetDataComplete.
	 */
	private DoWorkHandler doLoadSetData = new DoWorkHandler() {
		@Override
		public void onDoing() {
			// Mine and Mine2 both match here and load the followed list without paging; only the
			// final branch passes currentPageIndex.
			if (listType.contains("Mine")) {
				arrayFS = PortfolioService.getAttentionFinanceSetList();
			} else if (listType.equals("Create")) {
				arrayFS = PortfolioService.getCreateFinanceSetList();
			} else if (listType.equals("OtherCreate")) {
				arrayFS = PortfolioService.getCreateFinanceSetList(getIntent().getStringExtra("OtherUserId"));
			} else {
				String type = "all";
				if (listType.equals("Earnings")) {
					// earnings ranking keeps the sort chosen by the user
				} else if (listType.equals("Liveness")) {
					// These assignments persist in the sort field and are also passed to the
					// adapter built from this result.
					sort = "attention";
				} else if (listType.equals("Org")) {
					type = "jgzh";
				} else if (listType.equals("Popular")) {
					type = "mjzh";
				} else if (listType.equals("New")) {
					sort = "time";
				}

				arrayFS = PortfolioService.getFinanceSetList(type, sort,
						"all", currentPageIndex);
			}
			
			if (listType.equals("Mine")) {
				arrayFS2 = PortfolioService.getCreateFinanceSetList();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doLoadSetDataComplete = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Followed lists need a login; without a key both lists show the login row, which
				// SetItemClickListener sends to the login screen.
				if (listType.contains("Mine")
						&& AppContext.getCurrentLoginKey() == null) {
					displayListRequiredLogin(lstFinanceSet);
					displayListRequiredLogin(lstFinanceSet2);
					financeSetAdapter = financeSetAdapter2 = null; // set again after the next login
				} else {
					// Any page after the first is a load-more whose rows are added to the current
					// ones rather than replacing them.
					boolean append = currentPageIndex > 1;
					// An empty later page means the end was passed, so the index steps back. For
					// example, page 3 empty leaves currentPageIndex at 2, and the next load-more
					// asks for page 3 again.
					if (currentPageIndex != 1
							&& (arrayFS == null || arrayFS.length() == 0)) {
						currentPageIndex--;
						toastShortMessage("已到最后一页");
					}
					// The adapter is created only from a non-empty result. After an empty first
					// load, the no-data row stays and creation is retried on the next load. An
					// empty first page also replaces the rows of an earlier load.
					if (financeSetAdapter == null || !append && (arrayFS == null || arrayFS.length() == 0)) {
						lstFinanceSet
								.setOnRefreshListener(new ListViewEx.OnRefreshListener() {
									@Override
									public void onRefresh() {
										currentPageIndex = 1;
										loadSetData();
									}
								});

						if (arrayFS == null || arrayFS.length() == 0) {
							displayListNoData(lstFinanceSet);
							financeSetAdapter = null;
						} else {
							// Only the paged server lists get the load-more footer; followed,
							// created and other-user lists arrive whole.
							if (!listType.contains("Mine") && !listType.contains("OtherCreate")) {
								lstFinanceSet.initFooterView();
								lstFinanceSet
										.setOnLoadMoreListenerListener(OnClickLoadMore);
							}
							financeSetAdapter = new FinanceSetAdapter(
									FinanceSetListActivity.this, arrayFS,
									listType.contains("Mine"),
									listType.equals("Create"), sort, listType);
							lstFinanceSet.setAdapter(financeSetAdapter);
						}
					} else {
						// The created list always replaces its rows, even when the page index is
						// above 1.
						if (!listType.equals("Create")) {
							financeSetAdapter.resetData(arrayFS, append);
						} else {
							financeSetAdapter.resetData(arrayFS, false);
						}

						if (!listType.contains("Mine") && !listType.equals("OtherCreate")) {
							lstFinanceSet.onLoadMoreComplete();
						}
					}

					// Stops the pull-to-refresh indicator only for first-page loads, which are the
					// ones a refresh starts.
					if (currentPageIndex == 1) {
						lstFinanceSet.onRefreshComplete();
					}

					if (listType.equals("Mine")) {
						// The second adapter is built once from a non-empty result and later only
						// refilled; its refresh reloads both lists because loadSetData fetches
						// both for Mine.
						if (financeSetAdapter2 == null) {
							lstFinanceSet2
									.setOnRefreshListener(new ListViewEx.OnRefreshListener() {
										@Override
										public void onRefresh() {
											loadSetData();
										}
									});

							if (arrayFS2 == null || arrayFS2.length() == 0) {
								displayListNoData(lstFinanceSet2);
							} else {
								financeSetAdapter2 = new FinanceSetAdapter(
										FinanceSetListActivity.this, arrayFS2,
										listType.contains("Mine"), true, sort, listType);
								lstFinanceSet2.setAdapter(financeSetAdapter2);
							}
						} else {
							financeSetAdapter2.resetData(arrayFS2, false);
						}

						lstFinanceSet2.onRefreshComplete();
					}

					AppUtil.doLog("加载投资组合列表完成");
				}
				break;
			case 2:
				AppUtil.doLog("加载投资组合列表异常");
				// A failed load-more steps the index back as an empty page does. The indicators stop
				// and a list still on its loading row shows the no-data row.
				if (currentPageIndex != 1) {
					currentPageIndex--;
					lstFinanceSet.onLoadMoreComplete();
				} else if (financeSetAdapter == null) {
					displayListNoData(lstFinanceSet);
				}
				// Both lists are checked because a Mine load fills both, and the second list may
				// still show its loading row.
				if (financeSetAdapter2 == null) {
					displayListNoData(lstFinanceSet2);
				}
				lstFinanceSet.onRefreshComplete();
				lstFinanceSet2.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Raises the page before loading; the handler steps it back if that page is empty or the load
	 * fails, so the index stays on the last page that loaded.
	 */
	private View.OnClickListener OnClickLoadMore = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currentPageIndex++;
			loadSetData();
		}
	};
}
