/*
 * Gives a BaseActivityGroup screen the same navigation bar as BaseNavigationActivity: title text,
 * a back button calling backWithAnim, and an extra button routed to
 * onClickNavigationBarOtherButton. loadViews runs the parent's loadViews first and then looks up
 * the bar views, so the subclass's content must contain txtTitle, btnBack and btnOther.
 */
package com.rallaren.wealthmall.base;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallaren.wealthmall.R;

public class BaseNavigationActivityGroup extends BaseActivityGroup {
	private ImageButton btnBack;
	private Button btnOther;
	private TextView txtTitle;
		
	protected int getBackAnimType() {
		// Returns 1, the animated-back type.
		return 1;
	}
	
	@Override
	protected void setRootView() {
		
	}
	
	@Override
	protected void loadViews() {
		super.loadViews();
		this.txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		this.btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		this.btnOther = (Button) this.findViewById(R.id.btnOther);
		// Starts as GONE and takes no space until enableOtherButton shows it.
		this.btnOther.setVisibility(View.GONE);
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
	
	/**
	 * 点击导航栏其他按钮触发事件
	 * onClickNavigationBarOtherButton
	 * void
	 * 
	 */
	protected void onClickNavigationBarOtherButton() {
		
	}

}
