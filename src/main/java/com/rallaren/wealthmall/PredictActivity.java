/*
 * Hosts four embedded child activities in one ViewFlipper and switches between them by the top
 * buttons or by horizontal flings, keeping the highlighted button in step with the shown child.
 * initTabViews, run from loadViews, fixes the child order 0 to 3; touchListner, setCurrentTab and
 * displayMyForecast all depend on that mapping. onCreate registers the instance in AppContext, so
 * code elsewhere can reach it and call displayMyForecast. The slide animations are inherited
 * fields.
 */
package com.rallaren.wealthmall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.rallaren.wealthmall.base.BaseActivityGroup;
import com.rallaren.wealthmall.forecast.ForecastListActivity;
import com.rallaren.wealthmall.forecast.ForecastQueryActivity;
import com.rallaren.wealthmall.util.AppContext;

/**
 * 预测首页
 */
@SuppressLint("ClickableViewAccessibility") public class PredictActivity extends BaseActivityGroup {
	private Button btnHotPredict, btnIAPredict, btnMyPredict, btnIndustrySearch;
	private ViewFlipper vfForecast;
	private int prevSelectedMoreIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.setPredictActivity(this);
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_predict);
	}

	protected void loadViews() {
		super.loadViews();
		btnHotPredict = (Button) findViewById(R.id.btnHotPredict);
		btnIAPredict = (Button) findViewById(R.id.btnIAPredict);
		btnMyPredict = (Button) findViewById(R.id.btnMyPredict);
		btnIndustrySearch = (Button) findViewById(R.id.btnIndustrySearch);
		
		// Child 0 is shown first, so its button starts highlighted.
		btnHotPredict.setBackgroundResource(R.drawable.tab_bg_pressed);
		vfForecast = (ViewFlipper) findViewById(R.id.vfForecast);		
		
		initTabViews();
	}

	@Override
	protected void addListenerToViews() {
		btnHotPredict.setOnTouchListener(touchListner);
		btnIAPredict.setOnTouchListener(touchListner);
		btnMyPredict.setOnTouchListener(touchListner);
		btnIndustrySearch.setOnTouchListener(touchListner);
	}

	/**
	 * 初始化Tab页面
	 */
	private void initTabViews() {
		Intent intent = new Intent(this, ForecastListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("ListType", "hotf");
		intent.putExtras(bundle);
		// The index given to addView here must match the displayChild values in touchListner and
		// the cases in setCurrentTab; each child is started under its own id in the local activity
		// manager.
		vfForecast.addView(getLocalActivityManager().startActivity("HotF", intent).getDecorView(), 0);
		
		intent = new Intent(this, ForecastListActivity.class);
		bundle = new Bundle();
		bundle.putString("ListType", "tgyc");
		intent.putExtras(bundle);
		vfForecast.addView(getLocalActivityManager().startActivity("TGYC", intent).getDecorView(), 1);

		intent = new Intent(this, ForecastListActivity.class);
		bundle = new Bundle();
		bundle.putString("ListType", "myyc");
		intent.putExtras(bundle);
		vfForecast.addView(getLocalActivityManager().startActivity("MYYC", intent).getDecorView(), 2);

		intent = new Intent(this, ForecastQueryActivity.class);
		bundle = new Bundle();
		bundle.putString("ListType", "hycx");
		intent.putExtras(bundle);
		vfForecast.addView(getLocalActivityManager().startActivity("HYCX", intent).getDecorView(), 3);

		// Touches on the flipper go to this class's listener. A long-clickable view consumes
		// ACTION_DOWN, so the rest of the gesture keeps reaching the listener and a fling can be
		// detected.
		vfForecast.setOnTouchListener(this);
		vfForecast.setLongClickable(true);
	}

	/**
	 * 预测首页顶部按钮事件
	 */
	private View.OnTouchListener touchListner = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the press switches tabs. The listener returns false, so the button still
			// handles the event normally.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int displayChild = 0;
				
				btnHotPredict.setBackgroundResource(R.drawable.tab_bg);
				btnIAPredict.setBackgroundResource(R.drawable.tab_bg);
				btnMyPredict.setBackgroundResource(R.drawable.tab_bg);
				btnIndustrySearch.setBackgroundResource(R.drawable.tab_bg);
				
				switch (v.getId()) {
				case R.id.btnHotPredict:
					btnHotPredict.setBackgroundResource(R.drawable.tab_bg_pressed);
					displayChild = 0;
					break;
				case R.id.btnIAPredict:
					btnIAPredict.setBackgroundResource(R.drawable.tab_bg_pressed);
					displayChild = 1;
					break;
				case R.id.btnMyPredict:
					btnMyPredict.setBackgroundResource(R.drawable.tab_bg_pressed);
					displayChild = 2;
					break;
				case R.id.btnIndustrySearch:
					btnIndustrySearch.setBackgroundResource(R.drawable.tab_bg_pressed);
					displayChild = 3;
					break;
				}
				
				// The slide direction follows the index change. For example, going from child 0 to
				// 3 slides in from the right; going from 3 to 1 slides in from the left. Pressing
				// the current tab changes nothing.
				if (vfForecast.getDisplayedChild() != displayChild) {
					if (vfForecast.getDisplayedChild() < displayChild) {
						vfForecast.setInAnimation(rightInAnimation);
						vfForecast.setOutAnimation(leftOutAnimation);
					} else {
						vfForecast.setInAnimation(leftInAnimation);
						vfForecast.setOutAnimation(rightOutAnimation);
					}
					vfForecast.setDisplayedChild(displayChild);
				}
			}
			return false;
		}
	};
	
	/**
	 * 设置当前按钮
	 */
	private void setCurrentTab(int index) {
		// All four buttons are reset first, so an index outside 0 to 3 leaves none highlighted.
		btnHotPredict.setBackgroundResource(R.drawable.tab_bg);
		btnIAPredict.setBackgroundResource(R.drawable.tab_bg);
		btnMyPredict.setBackgroundResource(R.drawable.tab_bg);
		btnIndustrySearch.setBackgroundResource(R.drawable.tab_bg);
		
		switch (index) {
		case 0:
			btnHotPredict.setBackgroundResource(R.drawable.tab_bg_pressed);
			break;
		case 1:
			btnIAPredict.setBackgroundResource(R.drawable.tab_bg_pressed);
			break;
		case 2:
			btnMyPredict.setBackgroundResource(R.drawable.tab_bg_pressed);
			break;
		case 3:
			btnIndustrySearch.setBackgroundResource(R.drawable.tab_bg_pressed);
			break;
		}
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean suceess = false;
		float changeX = Math.abs(e1.getX() - e2.getX());
		// Moves of 120 px or less in either direction are not handled here and return false.
		if (changeX <= 120) {
			return suceess;
		}
		
		// For example, a press at x=400 lifted at x=200 gives 200, which is more than 120, so the
		// next child is shown. ViewFlipper wraps from child 3 to 0, and reading getDisplayedChild
		// afterwards keeps the highlight correct on a wrap.
		if ((e1.getX() - e2.getX()) > 120) {
			// 向左滑动，显示下一页
			vfForecast.setInAnimation(rightInAnimation);
			vfForecast.setOutAnimation(leftOutAnimation);
			vfForecast.showNext();
			setCurrentTab(vfForecast.getDisplayedChild());
			suceess = true;
		} else if ((e1.getX() - e2.getX()) < -120) {
			// 向右滑动，显示上一页
			vfForecast.setInAnimation(leftInAnimation);
			vfForecast.setOutAnimation(rightOutAnimation);
			vfForecast.showPrevious();
			setCurrentTab(vfForecast.getDisplayedChild());
			suceess = true;
		}
		
		return suceess;
	}
	
	/**
	 * 显示我的预测信息
	 */
	public void displayMyForecast(){
		// The animations are cleared so the jump to child 2, the "myyc" list, happens at once and
		// does not reuse the last slide.
		vfForecast.setInAnimation(null);
		vfForecast.setOutAnimation(null);
		vfForecast.setDisplayedChild(2);
		setCurrentTab(2);
	}
}
