/*
 * Shows a row of followed experts above a list of one expert's comments. On create it loads the
 * current user's "subscribe" attention list in the background. The handler then rebuilds the row
 * with one ExpretItemView per expert, padded to five slots. Building the row picks the first
 * expert and loads that expert's comments through a second worker. Tapping an expert's image
 * switches expretId and reloads the comments. Tapping an empty slot hands off to the hosting
 * group's displayForecastSelf. isFling is shared by the flipper and every slot listener.
 */
package com.rallaren.wealthmall.membercenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.ExpertCommentsAdapter;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.control.ExpretItemView;
import com.rallaren.wealthmall.control.ListViewEx;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.UserService;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpertCommentsListActivity extends BaseNavigationActivity {
	private ListViewEx lstComments;
	private LinearLayout layFinanInfo;

	private JSONArray arrayComments, arrayExpert;
	private ExpertCommentsAdapter commentsAdapter;
	private ViewFlipper laySuggests;
	/**
	 * Id of the expert whose comments are shown. It is set from the first expert or from a tapped
	 * image's tag; while null, doLoadComments yields no data.
	 */
	private String expretId;
	/**
	 * Slot click listeners ignore taps while this is true; the only write here resets it to false
	 * on ACTION_DOWN.
	 */
	private boolean isFling = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadFinanData();

		AppContext.setExpertCommentsListActivity(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_expertcommentslist);
	}

	@Override
	protected void loadViews() {
		super.loadViews();
		lstComments = (ListViewEx) findViewById(R.id.lstComments);
		layFinanInfo = (LinearLayout) findViewById(R.id.layFinanInfo);

		// The flipper only watches touch-downs; returning false never takes events away from its
		// children.
		laySuggests = new ViewFlipper(this) {

			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				// 每次按下时重置滑动标记
				int action = ev.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					isFling = false;

					break;
				}
				return false;
			}

		};

		layFinanInfo.addView(laySuggests);

	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
	}

	@Override
	protected void onClickNavigationBarOtherButton() {

	}

	public void showData(JSONArray array) {
		arrayComments = array;
		displayDataWithAdapter();
	}

	private void displayDataWithAdapter() {
		// A null or empty array shows the no-data state and leaves any existing adapter untouched.
		if (arrayComments == null || arrayComments.length() == 0) {
			displayListNoData(lstComments);
		} else {
			// The adapter is created once; later loads reattach it and swap its data with
			// resetData.
			if (commentsAdapter == null) {
				commentsAdapter = new ExpertCommentsAdapter(this, arrayComments);
				lstComments.setAdapter(commentsAdapter);

			} else {
				lstComments.setAdapter(commentsAdapter);
				commentsAdapter.resetData(arrayComments);
			}
		}

	}

	// 载入当前专家的点评列表
	private void loadData() {
		displayListLoading(lstComments);

		BackgroundWorker worker = new BackgroundWorker(doLoadComments,
				doLoadCommentsDataComplete);
		worker.runWorkerAsync(this);
	}

	private DoWorkHandler doLoadComments = new DoWorkHandler() {

		@Override
		public void onDoing() {
			if (expretId == null) {
				arrayComments = null;
			} else {
				// Only expretId varies; the "lcsgd" code and the "-1" arguments are fixed.
				arrayComments = UserService.getIAUserCommentList("lcsgd", "-1",
						expretId, "-1", "-1");
			}

		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doLoadCommentsDataComplete = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only a what of 1 redraws; other values leave whatever displayListLoading put on the
			// list.
			switch (msg.what) {
			case 1:
				displayDataWithAdapter();
				break;
			}
		}
	};

	/**
	 * loadFinanData and referchLoadFinanData start the same worker; overlapping runs both write
	 * arrayExpert.
	 */
	public void loadFinanData() {
		BackgroundWorker worker = new BackgroundWorker(doLoadExprets,
				doLoadExpretsDataComplete);
		worker.runWorkerAsync(this);
	}

	public void referchLoadFinanData() {
		BackgroundWorker worker = new BackgroundWorker(doLoadExprets,
				doLoadExpretsDataComplete);
		worker.runWorkerAsync(this);
	}

	private DoWorkHandler doLoadExprets = new DoWorkHandler() {

		@Override
		public void onDoing() {
			arrayExpert = UserService.getUserAttentionList(
					AppContext.getCurrentUserId(), "subscribe");
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doLoadExpretsDataComplete = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// Clearing removes the previous slots and also the flipper added in loadViews,
				// then rebuilds the row.
				layFinanInfo.removeAllViews();
				displayExpretLst();

				break;
			}
		}
	};

	/**
	 * Shows the expert list of the group that hosts this page: NewAttentionOrFansListActivity or
	 * IAUserListActivity.
	 */
	private void displayForecastSelf() {
		// Uses the parent when it is a NewAttentionOrFansListActivity, otherwise the
		// IAUserListActivity registered in AppContext.
		if (getParent() instanceof NewAttentionOrFansListActivity)
			((NewAttentionOrFansListActivity) getParent()).displayForecastSelf();
		else
			AppContext.getIAUserListActivity().displayForecastSelf();
	}

	private void displayExpretLst() {
		// With no experts, the list shows no-data and the row gets five empty slots that only open
		// the host's expert list.
		if (arrayExpert == null || arrayExpert.length() == 0) {
			displayListNoData(lstComments);

			for (int i = 0; i < 5; i++) {
				ExpretItemView suggestItemView = new ExpretItemView(this, null,
						true);
				suggestItemView.setOnClickImage(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isFling) {
							displayForecastSelf();
						}
					}
				});

				layFinanInfo.addView(suggestItemView);
				// The cast relies on layFinanInfo being a LinearLayout; weight 1 on each slot
				// splits the width evenly, with 4-pixel side margins.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) suggestItemView
						.getLayoutParams();
				layoutParams.weight = 1;
				layoutParams.leftMargin = 4;
				layoutParams.rightMargin = 4;
				suggestItemView.setLayoutParams(layoutParams);
			}

		} else {
			try {

				for (int i = 0; i < arrayExpert.length(); i++) {
					JSONObject objCurrent = arrayExpert.getJSONObject(i);

					// The first expert is selected automatically, so its comments load while the
					// row is being built.
					if (i == 0) {
						expretId = objCurrent.getString("id");
						loadData();
					}

					final ExpretItemView suggestItemView = new ExpretItemView(
							this, arrayExpert.getJSONObject(i), true);
					suggestItemView.setOnClickImage(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!isFling) {
								ImageButton btnCurrent = (ImageButton) v;
								// The expert id is read from the tapped button's tag.
								expretId = btnCurrent.getTag().toString();
								loadData();
							}
						}
					});

					layFinanInfo.addView(suggestItemView);
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) suggestItemView
							.getLayoutParams();
					layoutParams.weight = 1;
					layoutParams.leftMargin = 4;
					layoutParams.rightMargin = 4;
					suggestItemView.setLayoutParams(layoutParams);
				}

				// 不足5个时用空位补齐
				for (int i = arrayExpert.length(); i < 5; i++) {
					final ExpretItemView suggestItemView = new ExpretItemView(
							this, null, true);
					suggestItemView.setOnClickImage(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!isFling) {
								displayForecastSelf();
							}
						}
					});

					layFinanInfo.addView(suggestItemView);
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) suggestItemView
							.getLayoutParams();
					layoutParams.weight = 1;
					layoutParams.leftMargin = 4;
					layoutParams.rightMargin = 4;
					suggestItemView.setLayoutParams(layoutParams);
				}

			} catch (Exception ex) {

			}
		}
	}

}
