/*
 * Hosts two embedded expert-list screens in a ViewFlipper and switches between them with a pair of
 * tab buttons. loadViews finds the buttons and flipper, then initTabViews starts both child
 * activities through the local activity manager and adds their windows as flipper children 0 and
 * 1. A shared touch listener on the buttons keeps the button highlight and the flipper's displayed
 * child in step. setCurrentTab and displayForecastSelf let outside code change the highlight or
 * page without the tab touch path.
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

public class FinancialCategoryActivity extends BaseNavigationActivityGroup{
	private Button btnAllFinancial , btnTZLDFinancial;
	private ViewFlipper vfFinancialAdviserDetail; 
	/**
	 * Index of the flipper child the last tab touch asked for: 0 for the all tab, 1 for the other
	 * tab.
	 */
	private int displayedChild = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		setContentView(R.layout.activity_financialcategory);
	}

	@Override
	protected void loadViews() {
		super.loadViews();
		
		btnAllFinancial = (Button) findViewById(R.id.btnAllFinancial);
		btnTZLDFinancial = (Button) findViewById(R.id.btnTZLDFinancial);

		btnAllFinancial.setBackgroundResource(R.drawable.tab_bg_pressed);
		
		vfFinancialAdviserDetail = (ViewFlipper) findViewById(R.id.vfFinancialAdviserDetail);
		initTabViews();
	}
	
	/**
	 * Acts on ACTION_DOWN only, so the tab switches as soon as the finger lands rather than on
	 * release. It resets both buttons to the plain background first, so only one highlight
	 * remains. A touched view with any other id leaves displayedChild at its previous value.
	 */
	@SuppressLint("ClickableViewAccessibility") private View.OnTouchListener touchListner = new View.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				btnAllFinancial.setBackgroundResource(R.drawable.tab_bg);
				btnTZLDFinancial.setBackgroundResource(R.drawable.tab_bg);
				switch(v.getId()){
				case R.id.btnAllFinancial:
					btnAllFinancial.setBackgroundResource(R.drawable.tab_bg_pressed);
					displayedChild = 0;
					break;
				case R.id.btnTZLDFinancial:
					btnTZLDFinancial.setBackgroundResource(R.drawable.tab_bg_pressed);
					displayedChild = 1;
					break;
				}
				// Moving to a higher index brings the new page in from the right and sends the old
				// one out to the left; moving lower uses the mirror pair. For example, going from
				// child 0 to child 1 uses rightInAnimation and leftOutAnimation.
				if(vfFinancialAdviserDetail.getDisplayedChild() != displayedChild){
					if(vfFinancialAdviserDetail.getDisplayedChild() < displayedChild){
						vfFinancialAdviserDetail.setInAnimation(rightInAnimation);
						vfFinancialAdviserDetail.setOutAnimation(leftOutAnimation);
					}else{
						vfFinancialAdviserDetail.setInAnimation(leftInAnimation);
						vfFinancialAdviserDetail.setOutAnimation(rightOutAnimation);
					}
					vfFinancialAdviserDetail.setDisplayedChild(displayedChild);
				}
			}
			// Returning false leaves the event unconsumed, so the button's own click and pressed
			// handling still runs.
			return false;
		}
	};
	
	/**
	 * The order of the two addView calls fixes the index mapping the tab listener relies on:
	 * "AllFinancialBUG" must be child 0 and "TZLDFinancial" child 1.
	 */
	private void initTabViews(){
		Bundle bundle = new Bundle();
		
		Intent intentFD = new Intent(this,ExpertListActivity.class);
		intentFD.putExtras(bundle);
		Intent intentFC = new Intent(this,ExpertListActivity.class);
		intentFC.putExtras(bundle);
	
		vfFinancialAdviserDetail.addView(getLocalActivityManager()
				.startActivity("AllFinancialBUG",intentFC).getDecorView(),0);
		vfFinancialAdviserDetail.addView(getLocalActivityManager()
				.startActivity("TZLDFinancial",intentFD).getDecorView(),1);
		// The activity itself receives touches on the flipper, and long-clickable lets it keep
		// getting the rest of a gesture after the first touch.
		vfFinancialAdviserDetail.setOnTouchListener(this);
		vfFinancialAdviserDetail.setLongClickable(true);
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
		
		btnAllFinancial.setOnTouchListener(touchListner);
		btnTZLDFinancial.setOnTouchListener(touchListner);
	}

	private boolean isFav = false;
	public void setIsFav(boolean isFavorited){
		isFav = isFavorited;
		enableOtherButton(isFav ? "取消关注" : "关注");
	}
	
	/**
	 * Only updates the button highlight; the flipper page is not changed here. Values other than 0
	 * or 1 leave both buttons plain.
	 */
	public void setCurrentTab(int currentDisplayedChild){
		btnAllFinancial.setBackgroundResource(R.drawable.tab_bg);
		btnTZLDFinancial.setBackgroundResource(R.drawable.tab_bg);
		switch(currentDisplayedChild){
			case 0:
				btnAllFinancial.setBackgroundResource(R.drawable.tab_bg_pressed);
				break;
			case 1:
				btnTZLDFinancial.setBackgroundResource(R.drawable.tab_bg_pressed);
				break;
		}
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if(Math.abs(e1.getX()-e2.getX())<=120){
		}
		return false;
	}
	
	/**
	 * Clearing both animations before switching makes the jump to child 1 instant, so it does not
	 * reuse whichever slide the last tab touch set.
	 */
	public void displayForecastSelf(){
		vfFinancialAdviserDetail.setInAnimation(null);
		vfFinancialAdviserDetail.setOutAnimation(null);
		vfFinancialAdviserDetail.setDisplayedChild(1);
		setCurrentTab(1);
	}
	
	@Override
	protected void afterUserLogin() {
		AppContext.getForecastSelfActivity().loadData();
	}
	
}
