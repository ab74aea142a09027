/*
 * Shows one finance set (portfolio) as four swipeable tab pages and lets the user follow or
 * unfollow it from the navigation bar. Each page is a child activity started with the set id. Its
 * decor view sits in a ViewFlipper at the same index its tab button uses. Tab touches and
 * horizontal flings both change the displayed child and keep the highlighted button in sync.
 * Following goes through BackgroundWorker: doAttention makes the service call, and
 * doAttentionComplete reads the result, flips isFav and relabels the button.
 */
package com.rallaren.wealthmall.financeset;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.base.BaseNavigationActivityGroup;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.PortfolioService;

/**
 * Registers itself in AppContext so other screens can push the set name and follow state into it.
 */
public class FinanceSetDetailActivity extends BaseNavigationActivityGroup {
	private String financeSetId;
	private String financeSetName;

	private Button btnSetMember;
	private Button btnDecription;
	private Button btnHistoryProfit;
	private Button btnComments;
	private ViewFlipper vfFinanceSetDetail;
	
	/**
	 * Written by doAttention and read by doAttentionComplete; it is the only channel between the
	 * two.
	 */
	private boolean attentionResult = false;
	/**
	 * Blocks a second follow request while one is running; it is set on click and cleared when the
	 * completion message arrives.
	 */
	private boolean isDoingAttention = false;
	private DoWorkHandler doAttention = new DoWorkHandler() {

		@Override
		public void onDoing() {
			// isFav picks the call: a set that is already followed is removed from favourites,
			// otherwise it is followed.
			if (isFav) {
				attentionResult = PortfolioService
						.deleteMyFavPortfolio(financeSetId,"");
			} else {
				attentionResult = PortfolioService
						.doFinanceSetAttention(financeSetId);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doAttentionComplete = new Handler() {
		public void handleMessage(Message m) {
			// Cleared before anything else so the button works again whatever the outcome.
			isDoingAttention = false;
			switch (m.what) {
			case 1:
				// Only on success is isFav toggled, so a failed call leaves the label unchanged.
				if (attentionResult) {
					if (!isFav) {
						toastShortMessage("成功关注该组合!");
					} else {
						toastShortMessage("成功取消关注!");
					}
					isFav = !isFav;
					setIsFav(isFav);
					// The user's own set list is reloaded only if that screen has registered in
					// AppContext.
					if (AppContext.getMyFinanceSetListActivity() != null) {
						AppContext.getMyFinanceSetListActivity()
								.loadSetData();
					}
				} else {
					// A false result with no current user is treated as not logged in, and the
					// login screen is shown instead of the generic failure toast.
					if (AppContext.getCurrentUserId() == null) {
						toastShortMessage("请先登录");
						AppContext.getMainActivity()
								.showUserLoginFromAG(FinanceSetDetailActivity.this);
					} else {
						toastShortMessage("操作失败，请稍后再试!");
					}
					break;
				}
			}
		}
	};
	
	/**
	 * Handles only ACTION_DOWN and returns false, so the touch still reaches the button's other
	 * handlers.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener touchListner = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				btnSetMember.setBackgroundResource(R.drawable.tab_bg);
				btnDecription.setBackgroundResource(R.drawable.tab_bg);
				btnHistoryProfit.setBackgroundResource(R.drawable.tab_bg);
				btnComments.setBackgroundResource(R.drawable.tab_bg);

				int newTab = 0;
				switch (v.getId()) {
				case R.id.btnSetMember:
					btnSetMember.setBackgroundResource(R.drawable.tab_bg_pressed);
					newTab = 0;
					break;
				case R.id.btnDecription:
					btnDecription.setBackgroundResource(R.drawable.tab_bg_pressed);
					newTab = 1;
					break;
				case R.id.btnHistoryProfit:
					btnHistoryProfit
							.setBackgroundResource(R.drawable.tab_bg_pressed);
					newTab = 2;
					break;
				case R.id.btnComments:
					btnComments.setBackgroundResource(R.drawable.tab_bg_pressed);
					newTab = 3;
					break;
				default:
					break;
				}
				// Moving to a higher index slides the new page in from the right. For example,
				// with page 1 showing, pressing the comments tab (3) uses rightIn/leftOut.
				if (vfFinanceSetDetail.getDisplayedChild() != newTab) {
					if (vfFinanceSetDetail.getDisplayedChild() < newTab) {
						vfFinanceSetDetail.setInAnimation(rightInAnimation);
						vfFinanceSetDetail.setOutAnimation(leftOutAnimation);
					} else {
						vfFinanceSetDetail.setInAnimation(leftInAnimation);
						vfFinanceSetDetail.setOutAnimation(rightOutAnimation);
					}
					vfFinanceSetDetail.setDisplayedChild(newTab);
				}
			}
			return false;
		}
	};

	/**
	 * True when the current user already follows this set; it decides both the service call and
	 * the button label.
	 */
	private boolean isFav = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		financeSetId = getIntent().getStringExtra("FSId");
		
		financeSetName = getIntent().getStringExtra("FSName");
		// A missing or empty name falls back to a loading title until setFinanceSetName supplies
		// the real one.
		if (financeSetName == null || financeSetName.equals("")) {
			setNavigationTitle("正在载入");
		} else {
			setNavigationTitle(getIntent().getStringExtra("FSName"));
		}
		AppContext.setFinanceSetDetailActivity(this);
	}
	
	protected void onResume() {
		super.onResume();
		
		// Registered again on resume so AppContext points at the visible instance.
		AppContext.setFinanceSetDetailActivity(this);
	}
	
	protected void onClickNavigationBarOtherButton() {// 关注，或取消关注
		if (!isDoingAttention) {
			isDoingAttention = true;
			new BackgroundWorker(doAttention, doAttentionComplete).runWorkerAsync(FinanceSetDetailActivity.this);
		}
	}
	
	protected void setRootView() {
		setContentView(R.layout.activity_financedetail);
	}
	
	protected void loadViews() {
		super.loadViews();
		
		btnSetMember = (Button) findViewById(R.id.btnSetMember);
		btnDecription = (Button) findViewById(R.id.btnDecription);
		btnHistoryProfit = (Button) findViewById(R.id.btnHistoryProfit);
		btnComments = (Button) findViewById(R.id.btnComments);
		
		btnSetMember.setBackgroundResource(R.drawable.tab_bg_pressed);

		vfFinanceSetDetail = (ViewFlipper) findViewById(R.id.vfFinanceSetDetail);
		
		initTabViews();
	}

	/**
	 * All four child intents carry the same FSId from this activity's intent. The index passed to
	 * addView must match the tab numbers used in the touch listener and setCurrentTab.
	 */
	private void initTabViews() {
		Bundle bundle = new Bundle();
		bundle.putString("FSId", this.getIntent().getStringExtra("FSId"));
		Intent intentMember = new Intent(AppContext.getMainActivity(),
				FinanceSetMemberActivity.class);
		intentMember.putExtras(bundle);
		Intent intentDecription = new Intent(AppContext.getMainActivity(),
				FinanceSetDescriptionActivity.class);
		intentDecription.putExtras(bundle);
		Intent intentHistoryProfitActivity = new Intent(
				AppContext.getMainActivity(),
				FinanceSetHistoryProfitActivity.class);
		intentHistoryProfitActivity.putExtras(bundle);
		Intent intentComments = new Intent(AppContext.getMainActivity(),
				FinanceSetCommentsActivity.class);
		intentComments.putExtras(bundle);

		vfFinanceSetDetail.addView(getLocalActivityManager().startActivity(
				"FinanceSetMember", intentMember).getDecorView(), 0);
		vfFinanceSetDetail.addView(getLocalActivityManager().startActivity(
				"FinanceSetDecription", intentDecription).getDecorView(), 1);
		vfFinanceSetDetail.addView(getLocalActivityManager().startActivity(
				"FinanceSetHistoryProfit", intentHistoryProfitActivity)
				.getDecorView(), 2);
		vfFinanceSetDetail.addView(getLocalActivityManager().startActivity(
				"FinanceSetComments", intentComments).getDecorView(), 3);
		// The flipper uses this activity as its touch listener so onFling below can see swipes
		// over the pages.
		vfFinanceSetDetail.setOnTouchListener(this);
		vfFinanceSetDetail.setLongClickable(true);
	}
	
	protected void addListenerToViews() {
		super.addListenerToViews();
		
		btnSetMember.setOnTouchListener(touchListner);
		btnDecription.setOnTouchListener(touchListner);
		btnHistoryProfit.setOnTouchListener(touchListner);
		btnComments.setOnTouchListener(touchListner);
	}

	
	public void setFinanceSetName(String financeSetName) {
		this.setNavigationTitle(financeSetName);
	}
	
	public void setIsFav(boolean isFav) {
		this.isFav = isFav;
		// The button offers the opposite action: unfollow when followed, follow when not.
		enableOtherButton(isFav ? "取消关注" : "关注");
	}
	
	public void setCurrentTab(int currentDisplayedChild) {
		btnSetMember.setBackgroundResource(R.drawable.tab_bg);
		btnDecription.setBackgroundResource(R.drawable.tab_bg);
		btnHistoryProfit.setBackgroundResource(R.drawable.tab_bg);
		btnComments.setBackgroundResource(R.drawable.tab_bg);

		// A value outside 0–3 leaves every tab unhighlighted.
		switch (currentDisplayedChild) {
		case 0:
			btnSetMember.setBackgroundResource(R.drawable.tab_bg_pressed);
			break;
		case 1:
			btnDecription.setBackgroundResource(R.drawable.tab_bg_pressed);
			break;
		case 2:
			btnHistoryProfit.setBackgroundResource(R.drawable.tab_bg_pressed);
			break;
		case 3:
			btnComments.setBackgroundResource(R.drawable.tab_bg_pressed);
		}
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean returnFlag = false;
		float changeX = Math.abs(e1.getX() - e2.getX());
		// A horizontal move of 120 pixels or less is ignored and returns false. For example, with
		// e1 at x=400 and e2 at x=200 the difference is 200, so the next page is shown.
		if (changeX <= 120) {
		} else if (e1.getX() - e2.getX() > 120) {
			vfFinanceSetDetail.setInAnimation(rightInAnimation);
			vfFinanceSetDetail.setOutAnimation(leftOutAnimation);
			// ViewFlipper wraps, so swiping left on page 3 shows page 0. setCurrentTab then reads
			// the actual child index to pick the highlighted tab.
			vfFinanceSetDetail.showNext();
			setCurrentTab(vfFinanceSetDetail.getDisplayedChild());
			returnFlag = true;
		} else if (e1.getX() - e2.getX() < -120) {
			vfFinanceSetDetail.setInAnimation(leftInAnimation);
			vfFinanceSetDetail.setOutAnimation(rightOutAnimation);
			vfFinanceSetDetail.showPrevious();
			setCurrentTab(vfFinanceSetDetail.getDisplayedChild());
			returnFlag = true;
		}
		return returnFlag;
	}
	
	@Override
	protected void afterBoughtFunctions() {
		// After a purchase only the member page reloads its data.
		AppContext.getFinanceSetMemberActivity().loadFinanceSetDetail();
	}

	@Override
	protected void afterUserLogin() {
		AppContext.getFinanceSetMemberActivity().loadFinanceSetDetail();
		// After login the member page reloads and the comments page resets its user-dependent
		// controls.
		AppContext.getFinanceSetCommentsActivity().resetUserControls();
	}

}
