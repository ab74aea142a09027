/*
 * Hosts two embedded activities in a ViewFlipper and switches between them with two tab buttons.
 * loadViews binds the buttons, highlights the first tab and calls initTabViews, which starts each
 * child through the local activity manager and adds that window's decor view to the flipper. One
 * touch listener serves both buttons: on press it moves the highlight, records the chosen index in
 * displayedChild and flips with a slide whose direction comes from comparing indices. The instance
 * registers itself with AppContext in onCreate, and displayForecastSelf and setCurrentTab can move
 * the flipper or the highlight without a touch.
 */
package com.rallaren.wealthmall.membercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.base.BaseNavigationActivityGroup;
import com.rallaren.wealthmall.util.AppContext;

public class IAUserListActivity extends BaseNavigationActivityGroup {

	private Button btnMyFinancialAdviser;
	private Button btnExportList;
	private ViewFlipper vfFinancialAdviserDetail;
	/**
	 * Flipper index chosen by the last tab press: 0 is the comments list and 1 the expert list,
	 * matching the order the views are added in initTabViews.
	 */
	private int displayedChild = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setNavigationTitle("私人理财师");
		
		AppContext.setIAUserListActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onClickNavigationBarOtherButton() {
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_financialexplist);
	}

	@Override
	protected void loadViews() {
		super.loadViews();
		btnMyFinancialAdviser = (Button) findViewById(R.id.btnMyFinancialAdviser);
		btnExportList = (Button) findViewById(R.id.btnExportList);
		btnMyFinancialAdviser.setBackgroundResource(R.drawable.tab_bg_pressed);

		vfFinancialAdviserDetail = (ViewFlipper) findViewById(R.id.vfFinancialAdviserDetail);
		initTabViews();
	}

	private void initTabViews() {

		// Both intents carry the same empty bundle, so neither child receives extras.
		Bundle bundle = new Bundle();
	
		Intent intentFD = new Intent(this, ExpertListActivity.class);
		intentFD.putExtras(bundle);

		Intent intentFC = new Intent(this, ExpertCommentsListActivity.class);
		intentFC.putExtras(bundle);
	
		// Explicit indices fix the order: child 0 is the comments list, tied to
		// btnMyFinancialAdviser, and child 1 the expert list; the touch listener and setCurrentTab
		// rely on this order.
		vfFinancialAdviserDetail.addView(getLocalActivityManager()
				.startActivity("ExpertCommentsList", intentFC).getDecorView(), 0);
	
		vfFinancialAdviserDetail.addView(getLocalActivityManager()
				.startActivity("ExpertList", intentFD).getDecorView(), 1);

		// The group itself handles touches on the flipper; making it long-clickable makes the
		// flipper consume the down event, so the rest of the gesture keeps reaching the listener.
		vfFinancialAdviserDetail.setOnTouchListener(this);
		vfFinancialAdviserDetail.setLongClickable(true);
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
		btnMyFinancialAdviser.setOnTouchListener(touchListner);
		btnExportList.setOnTouchListener(touchListner);
	}

	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener touchListner = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Acts on the press rather than the release: both tabs are reset, then only the
			// touched one is highlighted. Example: with child 0 shown, pressing btnExportList sets
			// displayedChild to 1; since 0 < 1 the new view slides in from the right and the old
			// one out to the left.
			if (event.getAction()==MotionEvent.ACTION_DOWN) {
				btnMyFinancialAdviser.setBackgroundResource(R.drawable.tab_bg);
				btnExportList.setBackgroundResource(R.drawable.tab_bg);
				switch (v.getId()) {
					case R.id.btnMyFinancialAdviser:
						btnMyFinancialAdviser.setBackgroundResource(R.drawable.tab_bg_pressed);
						displayedChild = 0;
						break;
					case R.id.btnExportList:
						btnExportList.setBackgroundResource(R.drawable.tab_bg_pressed);
						displayedChild = 1;
						break;
					default:
						break;
				}

				if (vfFinancialAdviserDetail.getDisplayedChild() != displayedChild) {

					if (vfFinancialAdviserDetail.getDisplayedChild() < displayedChild) {
						vfFinancialAdviserDetail.setInAnimation(rightInAnimation);
						vfFinancialAdviserDetail.setOutAnimation(leftOutAnimation);
					} else {
						vfFinancialAdviserDetail.setInAnimation(leftInAnimation);
						vfFinancialAdviserDetail.setOutAnimation(rightOutAnimation);
					}
					vfFinancialAdviserDetail.setDisplayedChild(displayedChild);
				}
			}

			// Returning false leaves the event unconsumed, so the button's own touch handling
			// still runs.
			return false;
		}
	};

	private boolean isFav = false;

	/**
	 * Stores the flag and relabels the navigation bar's other button to match it.
	 */
	public void setIsFav(boolean fav) {
		isFav = fav;
		enableOtherButton(isFav ? "取消关注" : "关注");
	}

	/**
	 * Only redraws the tab highlight: 0 or 1 highlights that tab, any other value leaves both
	 * unpressed, and neither the flipper nor displayedChild changes.
	 */
	public void setCurrentTab(int currentDisplayedChild) {
		btnMyFinancialAdviser.setBackgroundResource(R.drawable.tab_bg);
		btnExportList.setBackgroundResource(R.drawable.tab_bg);
		switch (currentDisplayedChild) {
			case 0:
				btnMyFinancialAdviser.setBackgroundResource(R.drawable.tab_bg_pressed);
				break;
			case 1:
				btnExportList.setBackgroundResource(R.drawable.tab_bg_pressed);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		if (Math.abs((e1.getX() - e2.getX())) <= 120.0F) {

		}
		return false;
	}

	/**
	 * Clears both animations first so the jump to child 1 is instant, then syncs the tab
	 * highlight.
	 */
	public void displayForecastSelf() {
		vfFinancialAdviserDetail.setInAnimation(null);
		vfFinancialAdviserDetail.setOutAnimation(null);
		vfFinancialAdviserDetail.setDisplayedChild(1);
		setCurrentTab(1);
	}

	/**
	 * After a login, asks the activity returned by AppContext.getForecastSelfActivity() to reload
	 * its data.
	 */
	@Override
	protected void afterUserLogin() {
		AppContext.getForecastSelfActivity().loadData();
	}
}
