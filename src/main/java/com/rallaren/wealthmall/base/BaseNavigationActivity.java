/*
 * Activity base with a top navigation bar: a title, a back button that exits through backWithAnim,
 * and an extra button hidden at start. setRootView is empty here, so a subclass must set a layout
 * containing layTop, txtTitle, btnBack and btnOther before loadViews looks them up. One listener
 * serves both buttons and routes the extra button to onClickNavigationBarOtherButton.
 */
package com.rallaren.wealthmall.base;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallaren.wealthmall.R;

public class BaseNavigationActivity extends BaseActivity {
	private ImageButton btnBack;
	private Button btnOther;
	private TextView txtTitle;
	private View layTop;
		
	protected int getBackAnimType() {
		// Returning 1 makes the hardware Back key also exit through backWithAnim.
		return 1;
	}
	
	@Override
	protected void setRootView() {
		
	}

	@Override
	protected void loadViews() {
		this.layTop = this.findViewById(R.id.layTop);
		this.txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		this.btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		this.btnOther = (Button) this.findViewById(R.id.btnOther);
		// INVISIBLE keeps the bar's layout fixed until enableOtherButton shows the button.
		this.btnOther.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void addListenerToViews() {
		this.btnBack.setOnClickListener(this.clickListener);
		this.btnOther.setOnClickListener(this.clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btnBack:
				backWithAnim();
				break;
			case R.id.btnOther:
				onClickNavigationBarOtherButton();
				break;
			}
		}
		
	};
	
	protected void setNavigationBarEnabled(boolean isEnabled){
		this.layTop.setVisibility(isEnabled?View.VISIBLE:View.GONE);
	}
	
	protected void setNavigationTitle(String title) {
		this.txtTitle.setText(title);
	}
	
	/**
	 * 显示导航栏其他按钮并设置文字
	 * enableOtherButton
	 * void
	 * 
	 */
	protected void enableOtherButton(String text) {
		this.btnOther.setVisibility(View.VISIBLE);
		this.btnOther.setText(text);
	}
	
	protected void setOtherButtonVisible(boolean isVisible){
		// Unlike loadViews, this method hides with GONE, so the button's space is released.
		this.btnOther.setVisibility(isVisible?View.VISIBLE:View.GONE);
	}
	
	/**
	 * 点击导航栏其他按钮触发事件
	 * onClickNavigationBarOtherButton
	 * void
	 * 
	 */
	protected void onClickNavigationBarOtherButton() {
		
	}

}
