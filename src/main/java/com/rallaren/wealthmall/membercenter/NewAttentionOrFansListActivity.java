/*
 * Lets two tab buttons switch a ViewFlipper between two embedded activities, a comments list and
 * an expert list, each started through the local activity manager and added by its decor view.
 * onCreate sets the navigation title, and loadViews binds the views, highlights the first tab and
 * builds the flipper. addListenerToViews then attaches one touch listener to both buttons. On
 * press the listener moves the highlight, records the chosen index in displayedChild and flips
 * with a slide whose direction depends on whether the new index is higher or lower.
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

public class NewAttentionOrFansListActivity extends BaseNavigationActivityGroup {

	private Button btnAttentionMyFinancial;
	private Button btnAttentionMyUser;
	private ViewFlipper vfAttentionFinancialDetail;
	/**
	 * Flipper index picked by the last tab press: 0 for the comments list, 1 for the expert list.
	 */
	private int displayedChild = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setNavigationTitle("关注");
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
		setContentView(R.layout.newactivity_attentionlist);
	}

	@Override
	protected void loadViews() {
		super.loadViews();
		btnAttentionMyFinancial = (Button) findViewById(R.id.btnAttentionMyFinancial);
		// The second tab is bound to the btnExportList id, and the touch listener's switch matches
		// that same id, so both must change together.
		btnAttentionMyUser = (Button) findViewById(R.id.btnExportList);
		btnAttentionMyFinancial.setBackgroundResource(R.drawable.tab_bg_pressed);

		vfAttentionFinancialDetail = (ViewFlipper) findViewById(R.id.vfAttentionFinancialDetail);
		initTabViews();
	}

	private void initTabViews() {

		Bundle bundle = new Bundle();

		Intent intentFD = new Intent(this, ExpertListActivity.class);
		intentFD.putExtras(bundle);

		Intent intentFC = new Intent(this, ExpertCommentsListActivity.class);
		intentFC.putExtras(bundle);

		// Added at indices 0 and 1 explicitly, so tab 0 maps to the comments list and tab 1 to the
		// expert list.
		vfAttentionFinancialDetail.addView(getLocalActivityManager()
				.startActivity("ExpertCommentsList", intentFC).getDecorView(), 0);

		vfAttentionFinancialDetail.addView(getLocalActivityManager()
				.startActivity("ExpertList", intentFD).getDecorView(), 1);

		// The group handles touches on the flipper itself; being long-clickable makes the flipper
		// consume the down event, so the rest of the gesture still arrives.
		vfAttentionFinancialDetail.setOnTouchListener(this);
		vfAttentionFinancialDetail.setLongClickable(true);
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
		btnAttentionMyFinancial.setOnTouchListener(touchListner);
		btnAttentionMyUser.setOnTouchListener(touchListner);
	}

	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener touchListner = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Switches on press, not release. Example: with child 1 shown, pressing
			// btnAttentionMyFinancial sets displayedChild to 0; since 1 > 0 the new view enters
			// from the left and the old one leaves to the right. Pressing the tab already shown
			// only redraws the highlight.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnAttentionMyFinancial.setBackgroundResource(R.drawable.tab_bg);
				btnAttentionMyUser.setBackgroundResource(R.drawable.tab_bg);
				switch (v.getId()) {
					case R.id.btnAttentionMyFinancial:
						btnAttentionMyFinancial.setBackgroundResource(R.drawable.tab_bg_pressed);
						displayedChild = 0;
						break;
					case R.id.btnExportList:
						btnAttentionMyUser.setBackgroundResource(R.drawable.tab_bg_pressed);
						displayedChild = 1;
						break;
					default:
						break;
				}

				if (vfAttentionFinancialDetail.getDisplayedChild() != displayedChild) {

					if (vfAttentionFinancialDetail.getDisplayedChild() < displayedChild) {
						vfAttentionFinancialDetail.setInAnimation(rightInAnimation);
						vfAttentionFinancialDetail.setOutAnimation(leftOutAnimation);
					} else {
						vfAttentionFinancialDetail.setInAnimation(leftInAnimation);
						vfAttentionFinancialDetail.setOutAnimation(rightOutAnimation);
					}
					vfAttentionFinancialDetail.setDisplayedChild(displayedChild);
				}
			}

			// Returns false so the button still receives the rest of the event.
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
	 * Updates only the highlight; values other than 0 and 1 leave both tabs unpressed.
	 */
	public void setCurrentTab(int currentDisplayedChild) {
		btnAttentionMyFinancial.setBackgroundResource(R.drawable.tab_bg);
		btnAttentionMyUser.setBackgroundResource(R.drawable.tab_bg);
		switch (currentDisplayedChild) {
			case 0:
				btnAttentionMyFinancial.setBackgroundResource(R.drawable.tab_bg_pressed);
				break;
			case 1:
				btnAttentionMyUser.setBackgroundResource(R.drawable.tab_bg_pressed);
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
	 * Drops both animations so the switch to child 1 happens without a slide, then matches the tab
	 * highlight.
	 */
	public void displayForecastSelf() {
		vfAttentionFinancialDetail.setInAnimation(null);
		vfAttentionFinancialDetail.setOutAnimation(null);
		vfAttentionFinancialDetail.setDisplayedChild(1);
		setCurrentTab(1);
	}

	/**
	 * After login, asks the activity returned by AppContext.getForecastSelfActivity() to reload.
	 */
	@Override
	protected void afterUserLogin() {
		AppContext.getForecastSelfActivity().loadData();
	}
}
