/*
 * Settings screen of the member center. It inflates a layout of five clickable rows, looks each
 * row up by id, and sends every row's click to one shared listener that starts a new screen for
 * that row through displayActivity. The row fields are filled in loadViews and read in
 * addListenerToViews, so the lookups must happen before the listeners are attached.
 */
package com.rallaren.wealthmall.membercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.base.BaseNavigationActivity;

/**
 * @describes 用户个体中心设置界面
 */

@SuppressLint("ClickableViewAccessibility")
public class SettingActivity extends BaseNavigationActivity {

	/**
	 * Row containers found by id in loadViews; each field is null until that method has run.
	 */
	private RelativeLayout layMyCount, layRepassword, layFeedback, layAppLevel,
			layVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigationTitle("设置");
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_setting);

	}

	@Override
	protected void loadViews() {
		super.loadViews();
		layMyCount = (RelativeLayout) findViewById(R.id.layMyCount);
		layRepassword = (RelativeLayout) findViewById(R.id.layRepassword);
		layFeedback = (RelativeLayout) findViewById(R.id.layFeedback);
		layAppLevel = (RelativeLayout) findViewById(R.id.layAppLevel);
		layVersion = (RelativeLayout) findViewById(R.id.layVersion);
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
		// One listener instance serves all five rows; if loadViews has not set these fields yet,
		// the first call here throws a NullPointerException.
		layMyCount.setOnClickListener(OnClickSettingRows);
		layRepassword.setOnClickListener(OnClickSettingRows);
		layFeedback.setOnClickListener(OnClickSettingRows);
		layAppLevel.setOnClickListener(OnClickSettingRows);
		layVersion.setOnClickListener(OnClickSettingRows);
	}

	/**
	 * Shared click handler that picks the target activity from the clicked view's id. Its five
	 * cases match the five rows registered above, and any other id falls through to default and
	 * does nothing.
	 */
	private View.OnClickListener OnClickSettingRows = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layMyCount:
				// Each branch builds an explicit Intent with no extras, so the opened screen
				// receives no data from this one.
				Intent intentLayMyCount = new Intent(SettingActivity.this,
						EditInfoActivity.class);
				displayActivity(intentLayMyCount);
				break;
			case R.id.layRepassword:
				Intent intentRepassword = new Intent(SettingActivity.this,
						ChangePasswordActivity.class);
				displayActivity(intentRepassword);
				break;
			case R.id.layFeedback:
				Intent intentLayFeedback = new Intent(SettingActivity.this,
						ChangePasswordActivity.class);
				displayActivity(intentLayFeedback);
				break;
			case R.id.layAppLevel:
				Intent intentLayAppLevel = new Intent(SettingActivity.this,
						ChangePasswordActivity.class);
				displayActivity(intentLayAppLevel);
				break;
			case R.id.layVersion:
				Intent intentLayVersion = new Intent(SettingActivity.this,
						ChangePasswordActivity.class);
				displayActivity(intentLayVersion);
				break;
			default:
				break;
			}

		}
	};

}
