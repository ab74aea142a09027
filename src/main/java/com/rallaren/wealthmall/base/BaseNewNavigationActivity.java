/*
 * Activity base for a top bar with three image buttons (search, add, release) and a filter area.
 * loadViews finds these views in the layout the subclass sets and hides the three buttons.
 * enableImageButton shows all three, and setOtherButtonVisible toggles one by name. One listener
 * maps each clicked view id to its own empty hook, which subclasses override, and
 * setNavigationBarEnabled hides the whole bar with GONE.
 */
package com.rallaren.wealthmall.base;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rallaren.wealthmall.R;

public class BaseNewNavigationActivity extends BaseActivity {
	private ImageButton btnSearch;
	private ImageButton btnAdd;
	private ImageButton btnRelease;
	private LinearLayout layFilter;
	private View layTop;
		
	protected int getBackAnimType() {
		// Returning 1 makes the Back key exit through backWithAnim.
		return 1;
	}
	
	@Override
	protected void setRootView() {
		
	}

	@Override
	protected void loadViews() {
		this.layTop = this.findViewById(R.id.layTop);
		this.btnSearch = (ImageButton) this.findViewById(R.id.btnSearch);
		this.btnAdd = (ImageButton) this.findViewById(R.id.btnAdd);
		this.btnRelease = (ImageButton) this.findViewById(R.id.btnRelease);
		this.layFilter = (LinearLayout) this.findViewById(R.id.layFilter);
		this.btnSearch.setVisibility(View.INVISIBLE);
		this.btnAdd.setVisibility(View.INVISIBLE);
		// INVISIBLE rather than GONE keeps the bar's layout fixed while the buttons are hidden.
		this.btnRelease.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void addListenerToViews() {
		this.btnSearch.setOnClickListener(this.clickListener);
		this.btnAdd.setOnClickListener(this.clickListener);
		this.btnRelease.setOnClickListener(this.clickListener);
		// The filter area is clickable as a whole and is routed to
		// onClickNavigationBarFilterButton.
		this.layFilter.setOnClickListener(this.clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btnSearch:
				onClickNavigationBarSearchButton();
				break;
			case R.id.btnAdd:
				onClickNavigationBarAddButton();
				break;
			case R.id.btnBack:
				backWithAnim();
				break;
			case R.id.btnRelease:
				onClickNavigationBarReleaseButton();
				break;
			case R.id.layFilter:
				onClickNavigationBarFilterButton();
				break;
			}
		}
		
	};
	
	protected void setNavigationBarEnabled(boolean isEnabled){
		// GONE frees the bar's space, so the content below moves up.
		this.layTop.setVisibility(isEnabled?View.VISIBLE:View.GONE);
	}
	
	/**
	 * 显示导航栏的图片按钮
	 * enableImageButton
	 * void
	 * 
	 */
	protected void enableImageButton(String text) {
		// Shows all three buttons at once. To show a single one, use setOtherButtonVisible.
		this.btnSearch.setVisibility(View.VISIBLE);
		this.btnAdd.setVisibility(View.VISIBLE);
		this.btnRelease.setVisibility(View.VISIBLE);
	}
	
	protected void setOtherButtonVisible(boolean isVisible,String imageButton){
		// Shows or hides (keeping its space, as in loadViews) only the button whose name matches
		// imageButton, ignoring case; a null or unknown name changes nothing.
		if("btnSearch".equalsIgnoreCase(imageButton)){
			this.btnSearch.setVisibility(isVisible?View.VISIBLE:View.INVISIBLE);
		}
		if("btnAdd".equalsIgnoreCase(imageButton)){
			this.btnAdd.setVisibility(isVisible?View.VISIBLE:View.INVISIBLE);
		}
		if("btnRelease".equalsIgnoreCase(imageButton)){
			this.btnRelease.setVisibility(isVisible?View.VISIBLE:View.INVISIBLE);
		}
	}
	
	/**
	 * 点击导航栏其他按钮触发事件
	 * onClickNavigationBarOtherButton
	 * void
	 * 
	 */
	protected void onClickNavigationBarOtherButton() {
		
	}
	
	protected void onClickNavigationBarSearchButton() {
		
	}
	
	protected void onClickNavigationBarAddButton() {
		
	}
	
	protected void onClickNavigationBarReleaseButton() {
		
	}
	
	protected void onClickNavigationBarFilterButton() {
		
	}

}
