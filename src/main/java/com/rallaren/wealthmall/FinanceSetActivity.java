/*
 * Hosts five embedded list pages in a ViewFlipper and keeps a row of tab buttons in step with the
 * page that is shown. loadViews runs from the base class's onCreate. It finds the buttons and
 * calls initTabViews, which starts one FinanceSetListActivity per page through the local activity
 * manager and adds each page's decor view as a flipper child. Button presses and horizontal flings
 * both change the displayed child and then call setCurrentTab, so the highlighted button always
 * follows page indexes 0 to 4. The fifth page, registered as "More", is shared by the Org and
 * Popular buttons, which only change its data type.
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
import com.rallaren.wealthmall.financeset.FinanceSetListActivity;
import com.rallaren.wealthmall.util.AppContext;

/**
 * 投资组合首页
 */
@SuppressLint("ClickableViewAccessibility") public class FinanceSetActivity extends BaseActivityGroup {
	private Button btnSortByEarnings, btnSortByLiveness, btnNew, btnMySet, btnMore, btnOrg, btnPopular;
	private ViewFlipper vfFinanceSet;
	private View layMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers after super.onCreate, by which point the base class has already run loadViews
		// and started the embedded pages.
		AppContext.setFinanceSetActivity(this);
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_financeset);
	}

	protected void loadViews() {
		super.loadViews();
		btnSortByEarnings = (Button) findViewById(R.id.btnSortByEarnings);
		btnSortByLiveness = (Button) findViewById(R.id.btnSortByLiveness);
		btnNew = (Button) findViewById(R.id.btnNew);
		btnMySet = (Button) findViewById(R.id.btnMySet);
		btnMore = (Button) findViewById(R.id.btnMore);
		btnOrg = (Button) findViewById(R.id.btnOrg);
		btnPopular = (Button) findViewById(R.id.btnPopular);
		layMore = findViewById(R.id.layMore);

		// The flipper starts on child 0, so the earnings button is highlighted here before any tab
		// has been chosen.
		btnSortByEarnings.setBackgroundResource(R.drawable.tab_bg_pressed);
		vfFinanceSet = (ViewFlipper) findViewById(R.id.vfFinanceSet);

		initTabViews();
	}

	@Override
	protected void addListenerToViews() {
		btnSortByEarnings.setOnTouchListener(touchListner);
		btnSortByLiveness.setOnTouchListener(touchListner);
		btnNew.setOnTouchListener(touchListner);
		btnMySet.setOnTouchListener(touchListner);
		btnMore.setOnTouchListener(touchListner);
		btnOrg.setOnTouchListener(touchListner);
		btnPopular.setOnTouchListener(touchListner);
	}

	/**
	 * 初始化Tab页面，"More"页先显示机构组合
	 */
	private void initTabViews() {
		// The two arrays are paired by index: the first gives each page its ListType extra and the
		// second gives its id in the local activity manager. Only the last pair differs, so the
		// page with id "More" starts as an Org list, and the touch listener later looks it up by
		// that id.
		String[] listTypes = { "Earnings", "Liveness", "New", "Mine", "Org" };
		String[] ids = { "Earnings", "Liveness", "New", "Mine", "More" };
		for (int i = 0; i < listTypes.length; i++) {
			Intent intent = new Intent(this, FinanceSetListActivity.class);
			intent.putExtra("ListType", listTypes[i]);
			// The index passed to addView fixes each page at the position that the tab buttons and
			// setCurrentTab expect.
			vfFinanceSet.addView(getLocalActivityManager().startActivity(ids[i], intent).getDecorView(), i);
		}

		// Touches on the flipper go to the base class's gesture detector, which reports flings to
		// onFling below.
		vfFinanceSet.setOnTouchListener(this);
		// onDown returns false, so the detector does not claim the down event. Being
		// long-clickable lets the flipper's own touch handling take that event and keep receiving
		// the moves that make up a fling.
		vfFinanceSet.setLongClickable(true);
	}

	/**
	 * 顶部按钮事件，更多按钮只展开或收起机构组合/民间组合
	 */
	private View.OnTouchListener touchListner = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Acts on the press only and always returns false, so each button still gets its
			// normal touch handling.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Starts at the "More" page index, which the Org and Popular cases keep. For
				// example, tapping Popular while page 1 shows reloads the shared page as Popular,
				// highlights btnMore and slides right to page 4.
				int displayChild = 4;
				switch (v.getId()) {
				case R.id.btnMore:
					// Toggles the Org/Popular row and returns before any page change.
					layMore.setVisibility(layMore.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					return false;
				case R.id.btnSortByEarnings:
					displayChild = 0;
					break;
				case R.id.btnSortByLiveness:
					displayChild = 1;
					break;
				case R.id.btnNew:
					displayChild = 2;
					break;
				case R.id.btnMySet:
					displayChild = 3;
					break;
				case R.id.btnOrg:
					((FinanceSetListActivity) getLocalActivityManager().getActivity("More")).changeSetDataType("Org");
					break;
				case R.id.btnPopular:
					((FinanceSetListActivity) getLocalActivityManager().getActivity("More")).changeSetDataType("Popular");
					break;
				}
				layMore.setVisibility(View.GONE);
				setCurrentTab(displayChild);

				// The slide direction follows index order: a higher target enters from the right
				// and a lower one from the left. Choosing the page already shown gives no
				// animation.
				if (vfFinanceSet.getDisplayedChild() != displayChild) {
					if (vfFinanceSet.getDisplayedChild() < displayChild) {
						vfFinanceSet.setInAnimation(rightInAnimation);
						vfFinanceSet.setOutAnimation(leftOutAnimation);
					} else {
						vfFinanceSet.setInAnimation(leftInAnimation);
						vfFinanceSet.setOutAnimation(rightOutAnimation);
					}
					vfFinanceSet.setDisplayedChild(displayChild);
				}
			}
			return false;
		}
	};

	/**
	 * 设置当前按钮
	 */
	private void setCurrentTab(int index) {
		// Array order matches the page indexes, so index 4 highlights btnMore; btnOrg and
		// btnPopular are never highlighted here.
		Button[] tabs = { btnSortByEarnings, btnSortByLiveness, btnNew, btnMySet, btnMore };
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setBackgroundResource(i == index ? R.drawable.tab_bg_pressed : R.drawable.tab_bg);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only horizontal travel counts: more than 120 pixels either way flips a page, and
		// velocity is ignored. showNext and showPrevious wrap around, so a left swipe on page 4
		// shows page 0.
		if (e1.getX() - e2.getX() > 120) {
			// 向左滑动，显示下一页
			vfFinanceSet.setInAnimation(rightInAnimation);
			vfFinanceSet.setOutAnimation(leftOutAnimation);
			vfFinanceSet.showNext();
		} else if (e1.getX() - e2.getX() < -120) {
			// 向右滑动，显示上一页
			vfFinanceSet.setInAnimation(leftInAnimation);
			vfFinanceSet.setOutAnimation(rightOutAnimation);
			vfFinanceSet.showPrevious();
		} else {
			return false;
		}
		// Reads the index after the flip, so the highlight is correct even after wrapping.
		setCurrentTab(vfFinanceSet.getDisplayedChild());
		return true;
	}

	/**
	 * 收益排行按钮显示当前的排序
	 */
	public void setCurrentEarningsText(String text) {
		btnSortByEarnings.setText(text);
	}
}
