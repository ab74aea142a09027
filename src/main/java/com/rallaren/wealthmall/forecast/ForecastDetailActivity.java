/*
 * Shows one stock's forecast detail as three pages of a ViewFlipper: data, comments and the user's
 * own forecast. Each page is the decor view of an embedded child activity. Tab buttons and
 * horizontal flings both change the page, and setCurrentTab keeps the pressed tab background
 * matched to the page on screen. onCreate reads the stock code and name from the launching intent
 * and registers this instance with AppContext so other code can call back into it. Page indices 0,
 * 1 and 2 are shared by the touch listener, initTabViews, setCurrentTab and displayForecastSelf.
 */
package com.rallaren.wealthmall.forecast;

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

public class ForecastDetailActivity extends BaseNavigationActivityGroup {

	private Button btnForecastData;
	private Button btnComments;
	private Button btnMyForecast;
	private String forecastStockCode;
	private String forecastStockName;
	private ViewFlipper vfForecastDetail;
	/**
	 * Acts only on ACTION_DOWN and returns false, so each tab button still runs its own press and
	 * click handling.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener touchListner = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Clears all three backgrounds, then marks the touched one; an unknown id falls to
			// default, which targets page 0 without marking any tab.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnForecastData.setBackgroundResource(R.drawable.tab_bg);
				btnComments.setBackgroundResource(R.drawable.tab_bg);
				btnMyForecast.setBackgroundResource(R.drawable.tab_bg);
				int displayedChild = 0;
				switch (v.getId()) {
				case R.id.btnForecastData:
					btnForecastData.setBackgroundResource(R.drawable.tab_bg_pressed);
					displayedChild = 0;
					break;
				case R.id.btnComments:
					btnComments.setBackgroundResource(R.drawable.tab_bg_pressed);
					displayedChild = 1;
					break;
				case R.id.btnMyForecast:
					btnMyForecast.setBackgroundResource(R.drawable.tab_bg_pressed);
					displayedChild = 2;
					break;
				default:
					break;
				}

				// Direction follows page order: going from 0 to 2 slides in from the right, and
				// going from 2 to 0 slides in from the left. Touching the tab of the page already
				// shown sets no animation.
				if (vfForecastDetail.getDisplayedChild() != displayedChild) {
					if (vfForecastDetail.getDisplayedChild() < displayedChild) {
						vfForecastDetail.setInAnimation(rightInAnimation);
						vfForecastDetail.setOutAnimation(leftOutAnimation);
					} else {
						vfForecastDetail.setInAnimation(leftInAnimation);
						vfForecastDetail.setOutAnimation(rightOutAnimation);
					}
					vfForecastDetail.setDisplayedChild(displayedChild);
				}
			}
			return false;
		}
	};
	/**
	 * Private follow state; within this class it is written only by setIsFav.
	 */
	private boolean isFav = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forecastStockCode = getIntent().getStringExtra("StockCode");
		forecastStockName = getIntent().getStringExtra("StockName");
		setNavigationTitle(forecastStockName + " (" + forecastStockCode + ")");
		AppContext.setForecastDetailActivity(this);
		// Jumps straight to the own-forecast page only when AppContext has no last stock;
		// displayForecastSelf needs vfForecastDetail, which loadViews assigns.
		if (AppContext.getLastForecastStock() == null)
			displayForecastSelf();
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
		setContentView(R.layout.activity_forecastdetail);
	}

	@Override
	protected void loadViews() {
		super.loadViews();
		btnForecastData = (Button) findViewById(R.id.btnForecastData);
		btnComments = (Button) findViewById(R.id.btnComments);
		btnMyForecast = (Button) findViewById(R.id.btnMyForecast);
		// The first tab starts pressed to match page 0, the flipper's first child.
		btnForecastData.setBackgroundResource(R.drawable.tab_bg_pressed);
		vfForecastDetail = (ViewFlipper) findViewById(R.id.vfForecastDetail);
		initTabViews();
	}

	private void initTabViews() {
		// All three children get the same StockCode and StockName extras. They are added at fixed
		// indices 0 to 2, which the tab switch and setCurrentTab depend on.
		Bundle bundle = new Bundle();
		bundle.putString("StockCode", getIntent().getStringExtra("StockCode"));
		bundle.putString("StockName", getIntent().getStringExtra("StockName"));
		Intent intentFD = new Intent(this, ForecastDataActivity.class);
		intentFD.putExtras(bundle);
		Intent intentFC = new Intent(this, ForecastCommentsActivity.class);
		intentFC.putExtras(bundle);
		Intent intentFS = new Intent(this, ForecastSelfActivity.class);
		intentFS.putExtras(bundle);
		vfForecastDetail.addView(getLocalActivityManager().startActivity("ForecastData", intentFD).getDecorView(), 0);
		vfForecastDetail.addView(getLocalActivityManager().startActivity("ForecastComments", intentFC).getDecorView(), 1);
		vfForecastDetail.addView(getLocalActivityManager().startActivity("ForecastSelf", intentFS).getDecorView(), 2);
		vfForecastDetail.setOnTouchListener(this);
		vfForecastDetail.setLongClickable(true);
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
		btnForecastData.setOnTouchListener(touchListner);
		btnComments.setOnTouchListener(touchListner);
		btnMyForecast.setOnTouchListener(touchListner);
	}

	/**
	 * Stores the follow state and relabels the navigation bar's other button, using the first
	 * label when followed and the second otherwise.
	 */
	public void setIsFav(boolean isFav) {
		this.isFav = isFav;
		enableOtherButton(this.isFav ? "取消关注" : "关注");
	}

	/**
	 * Only updates tab backgrounds and never changes the page; a value outside 0 to 2 leaves every
	 * tab unpressed.
	 */
	public void setCurrentTab(int currentDisplayedChild) {
		btnForecastData.setBackgroundResource(R.drawable.tab_bg);
		btnComments.setBackgroundResource(R.drawable.tab_bg);
		btnMyForecast.setBackgroundResource(R.drawable.tab_bg);
		switch (currentDisplayedChild) {
		case 0:
			btnForecastData.setBackgroundResource(R.drawable.tab_bg_pressed);
			break;
		case 1:
			btnComments.setBackgroundResource(R.drawable.tab_bg_pressed);
			break;
		case 2:
			btnMyForecast.setBackgroundResource(R.drawable.tab_bg_pressed);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean res = false;
		// Horizontal moves of 120 px or less are ignored. A leftward move, for example from x 400
		// to x 200 (difference 200), shows the next page; a rightward move shows the previous one.
		// ViewFlipper wraps, so next from page 2 returns to page 0.
		if (Math.abs(e1.getX() - e2.getX()) <= 120) {
			return res;
		} else if ((e1.getX() - e2.getX()) > 120) {
			vfForecastDetail.setInAnimation(rightInAnimation);
			vfForecastDetail.setOutAnimation(leftOutAnimation);
			vfForecastDetail.showNext();
			setCurrentTab(vfForecastDetail.getDisplayedChild());
			res = true;
		} else if ((e1.getX() - e2.getX()) < -120) {
			vfForecastDetail.setInAnimation(leftInAnimation);
			vfForecastDetail.setOutAnimation(rightOutAnimation);
			vfForecastDetail.showPrevious();
			setCurrentTab(vfForecastDetail.getDisplayedChild());
			res = true;
		}
		return res;
	}

	public void displayForecastSelf() {
		// Clears both animations so the jump is instant; they stay cleared until the next tab
		// touch or fling sets them again.
		vfForecastDetail.setInAnimation(null);
		vfForecastDetail.setOutAnimation(null);
		vfForecastDetail.setDisplayedChild(2);
		setCurrentTab(2);
	}

	/**
	 * After login, reloads the own-forecast page through the instance AppContext holds.
	 */
	@Override
	protected void afterUserLogin() {
		AppContext.getForecastSelfActivity().loadData();
	}
}
