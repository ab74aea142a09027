/*
 * Two-step province and city picker backed by the local data_address table. currentPid drives
 * everything: "0" means the province list in flipper child 0, and any other value is the chosen
 * province's id, with its cities in child 1. Tapping a province sets currentPid and reloads, and
 * the completion handler fills the city list and slides it in. The back key or a right swipe runs
 * backToList to return. Tapping a city passes the province and city names to the screen chosen by
 * the "method" extra and finishes with both names in the result intent.
 */
package com.rallaren.wealthmall.membercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.CertificateAdapter;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.entities.Area;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.util.SQLHelper;

import java.util.List;

/**
 * 
 * 所在地区选择：先选省份，再选城市
 *
 */
public class AddressPickerActivity extends BaseNavigationActivity {
	/**
	 * This title is restored whenever the picker returns to the province list.
	 */
	private String defaultTitle = "请选择所在省份";

	// UI相关
	private ViewFlipper viewFlipper;
	private GestureDetector detector;
	private ListView lstAddress, lstAddressChild;

	// 数据相关
	private String currentPid = "0"; // "0"为省份列表，否则为所选省份ID
	private String currentPidName;
	private String errorMsg;
	/**
	 * Province and city results are kept in separate lists, so returning to provinces needs no
	 * reload.
	 */
	private List<Object> arrayAddress, arrayAddressChild;
	private String method;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Decides which screen receives the chosen names; any value other than "RegisteActivity"
		// sends them to the IA request screen.
		this.method = this.getIntent().getStringExtra("method");
		this.setNavigationTitle(this.defaultTitle);

		// 向右滑动返回省份列表
		this.detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A rightward travel of more than 120 pixels counts only while cities are shown;
				// on the province list it is ignored.
				if (e1.getX() - e2.getX() < -120 && !currentPid.equals("0")) {
					backToList();
					return true;
				}
				return false;
			}
		});
		// Runs with currentPid still "0", so the first load fills the province list.
		this.loadAddress();
	}

	@Override
	protected void setRootView() {
		this.setContentView(R.layout.activity_addresspicker);
	}

	@Override
	protected void loadViews() {
		super.loadViews();

		this.viewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
		this.lstAddress = (ListView) this.findViewById(R.id.lstAddress);
		this.lstAddressChild = (ListView) this.findViewById(R.id.lstAddressChild);
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();

		this.lstAddress.setOnItemClickListener(new AddressClickListener());
		this.lstAddressChild.setOnItemClickListener(new AddressClickListener());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 城市列表中按返回键回到省份列表
		if (keyCode == KeyEvent.KEYCODE_BACK && !this.currentPid.equals("0")) {
			this.backToList();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 从本地数据库获取省份或城市列表
	 */
	private void loadAddress() {
		// Cleared before each load, so the handler reports only this load's error.
		this.errorMsg = null;
		this.displayListLoading(this.currentPid.equals("0") ? this.lstAddress : this.lstAddressChild);

		BackgroundWorker worker = new BackgroundWorker(this.doLoadAddressData, this.doLoadAddressComplete);
		worker.runWorkerAsync(this);
	}

	private DoWorkHandler doLoadAddressData = new DoWorkHandler() {
		@Override
		public void onDoing() {
			try {
				// Selects rows whose pid equals currentPid, ordered by id. The worker reads
				// currentPid as it stands when the query runs.
				List<Object> result = SQLHelper.query(AddressPickerActivity.this, Area.class, "data_address", null, "pid = ?", new String[] { currentPid }, "id", 0, 0);
				// Uses the same check as loadAddress to pick which list receives the rows.
				if (currentPid.equals("0")) {
					arrayAddress = result;
				} else {
					arrayAddressChild = result;
				}
			} catch (Exception ex) {
				errorMsg = ex.getMessage();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doLoadAddressComplete = new Handler() {
		public void handleMessage(Message msg) {
			// An error shows its message and changes nothing else. After a failed city load the
			// province list stays on screen, but currentPid already holds the province id, so back
			// or a swipe still goes through backToList.
			if (errorMsg != null) {
				toastShortMessage("错误信息：" + errorMsg);
			} else if (msg.what == 1) {
				if (currentPid.equals("0")) {
					lstAddress.setAdapter(new CertificateAdapter(AddressPickerActivity.this, arrayAddress));
				} else {
					lstAddressChild.setAdapter(new CertificateAdapter(AddressPickerActivity.this, arrayAddressChild));
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(AddressPickerActivity.this, R.anim.anim_in_from_right));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(AddressPickerActivity.this, R.anim.anim_out_to_left));
					// Flips to child 1 only after the city adapter is set, so the city list never
					// slides in empty.
					viewFlipper.showNext();
				}
			}
		}
	};

	/**
	 * 列表点击
	 */
	private class AddressClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 加载中
			if (view.getTag() != null && view.getTag().toString().equals("loading")) {
				return;
			}

			// 点选省份，加载其城市
			if (currentPid.equals("0")) {
				Area province = (Area) arrayAddress.get(position);
				// currentPid is set before loadAddress, so both the query and the handler treat
				// this as a city load.
				currentPid = province.getId();
				currentPidName = province.getName();
				setNavigationTitle(currentPidName);
				loadAddress();
				return;
			}

			// 点选城市，将省份和城市赋给原本的Activity
			String cityName = ((Area) arrayAddressChild.get(position)).getName();
			// equalsIgnoreCase returns false for a null method, so a missing extra goes to the
			// else branch.
			if ("RegisteActivity".equalsIgnoreCase(method)) {
				// Each target screen is updated only if it is registered in AppContext; the result
				// intent below is sent either way.
				if (AppContext.getRegisteActivity() != null) {
					AppContext.getRegisteActivity().setAddressData(currentPidName, cityName);
				}
			} else {
				if (AppContext.getMembercenterIARequestActivity() != null) {
					AppContext.getMembercenterIARequestActivity().setAddressData(currentPidName, cityName);
				}
			}

			Intent intent = new Intent();
			intent.putExtra("SelectedProvinceName", currentPidName);
			intent.putExtra("SelectedCityName", cityName);
			backWithAnim(RegisteActivity.RESULT_FINADDRESSPICK, intent);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the detector before normal dispatch, and the detector's answer is
		// ignored. The lists therefore still scroll and take taps while swipes are being watched.
		this.detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 返回省份列表
	 */
	private void backToList() {
		// currentPid is reset first, so later back presses and swipes take the default path.
		this.currentPid = "0";
		this.setNavigationTitle(this.defaultTitle);
		this.viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_in_from_left));
		this.viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_out_to_right));
		// 城市尚未载入时仍停在省份列表
		if (this.viewFlipper.getDisplayedChild() == 1) {
			this.viewFlipper.showPrevious();
		}
	}
}
