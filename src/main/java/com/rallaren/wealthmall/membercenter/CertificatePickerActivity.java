/*
 * Lists certification kinds, or the posts under one kind, read from the local data_certification
 * table, and hands the chosen entry back to the form that opened it. onCreate reads the parent id
 * and target from the intent and starts a BackgroundWorker. doLoadCertificateData queries off the
 * UI thread into arrayCertificate or errorMsg, and doLoadCertificateComplete then fills the list
 * and flips to it. A tap sends code, name and parent id to the registration or
 * MembercenterIARequestActivity instance held in AppContext and closes the screen. A parent id of
 * "0" marks the top-level list, which keeps the default title and disables the swipe gesture.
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
 * 职业认证选择
 *
 */
public class CertificatePickerActivity extends BaseNavigationActivity implements GestureDetector.OnGestureListener {
	/**
	 * Replaced by the post prompt in onCreate whenever currentPid is not "0".
	 */
	private String defaultTitle = "请选择资格证书种类";

	// UI相关
	private ViewFlipper viewFlipper;
	private GestureDetector detector;
	private ListView lstCertificate;

	// 数据相关
	private String currentPid;
	private String currentPidName;
	/**
	 * Set by the worker when the query throws, and reported by the completion handler instead of
	 * the list; cleared at each load.
	 */
	private String errorMsg;
	/**
	 * Query result of Area rows. It is filled on the worker thread and read on the UI thread by
	 * the handler and the click listener, where a row's position indexes it.
	 */
	private List<Object> arrayCertificate;
	private CertificateAdapter certificateAdapter;
	/**
	 * Names the activity that receives the selection: "RegisteActivity", in any case, selects the
	 * registration form, and anything else selects the IA request form.
	 */
	private String method;

	// ==================================
	// Activity载入时执行
	// ==================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化方法
		this.currentPid = "0";
		this.currentPidName = null;
		Intent intent = this.getIntent();
		// The "0" set above is overwritten by the intent extra, so the caller decides which level
		// is shown.
		this.currentPid = intent.getStringExtra("currentPid");
		this.method = intent.getStringExtra("method");
		if (!"0".equals(this.currentPid)) {
			this.defaultTitle = "请选择所在具体岗位";
		}
		this.setNavigationTitle(this.defaultTitle);

		// This activity is the listener, so the gesture callbacks below receive what the detector
		// recognises.
		this.detector = new GestureDetector(this);
		this.loadCertificate();
	}

	@Override
	protected void setRootView() {
		this.setContentView(R.layout.activity_certificatepicker);
	}

	@Override
	protected void loadViews() {
		super.loadViews();

		this.viewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
		this.lstCertificate = (ListView) this.findViewById(R.id.lstCertificate);
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();

		this.lstCertificate.setOnItemClickListener(new CertificateClickListener());
	}

	@Override
	protected void onClickNavigationBarOtherButton() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 从本地数据库获取证书列表
	 */
	private void loadCertificate() {
		this.errorMsg = null;

		// The loading row is shown only until the first adapter exists.
		if (this.certificateAdapter == null) {
			this.displayListLoading(this.lstCertificate);
		}

		// The worker runs doLoadCertificateData and then reports to doLoadCertificateComplete.
		BackgroundWorker worker = new BackgroundWorker(this.doLoadCertificateData, this.doLoadCertificateComplete);
		worker.runWorkerAsync(this);
	}

	/**
	 * 具体加载过程
	 */
	private DoWorkHandler doLoadCertificateData = new DoWorkHandler() {
		@Override
		public void onDoing() {
			try {
				String selection = "";
				// Restricts rows to those whose pid column equals the current parent id; for
				// parent "0" that yields the top-level kinds.
				if (currentPid != null) {
					selection = "pid = '" + currentPid + "'";
				}

				if (currentPid.equals("0")) {
					arrayCertificate = SQLHelper.query(CertificatePickerActivity.this, Area.class, "data_certification", null, selection, null, "id", 0, 0);
				} else {
					arrayCertificate = SQLHelper.query(CertificatePickerActivity.this, Area.class, "data_certification", null, selection, null, "id", 0, 0);
				}
			} catch (Exception ex) {
				// Any failure is kept as a message so the handler can report it on the UI thread.
				errorMsg = ex.getMessage();
			}
		}
	};

	/**
	 * 获取数据之后的显示
	 */
	@SuppressLint("HandlerLeak")
	private Handler doLoadCertificateComplete = new Handler() {
		public void handleMessage(Message msg) {
			// An error takes precedence: the list is not touched and the loading view stays.
			if (errorMsg != null) {
				toastShortMessage("错误信息：" + errorMsg);
			} else {
				// A null result leaves the screen as it was, with no message.
				if (arrayCertificate == null) {
					return;
				}

				switch (msg.what) { // 进行UI绘制
				// Only message 1 builds the adapter and moves the flipper to its next child, with
				// the new view entering from the right.
				case 1:
					certificateAdapter = new CertificateAdapter(CertificatePickerActivity.this, arrayCertificate);
					lstCertificate.setAdapter(certificateAdapter);
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(CertificatePickerActivity.this, R.anim.anim_in_from_right));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(CertificatePickerActivity.this, R.anim.anim_out_to_left));
					viewFlipper.showNext();
					break;
				}
			}
		}
	};

	/**
	 * 列表点击
	 */
	private class CertificateClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 加载中
			if (view.getTag() != null) {
				// The loading placeholder row is tagged "loading" and ignores taps.
				if (view.getTag().toString().equals("loading")) {
					return;
				}
			}

			// 点选
			Area certificate = (Area) arrayCertificate.get(position);
			currentPidName = certificate.getName();
			Bundle bundle = new Bundle();
			bundle.putString("SelectedCertificateCode", certificate.getId());
			bundle.putString("SelectedCertificateName", certificate.getName());
			bundle.putString("currentPid", currentPid);

			// 返回上一个选择过的Activity
			Intent intent = new Intent();
			intent.putExtras(bundle);

			// 将值赋给原本的Activity
			if ("RegisteActivity".equalsIgnoreCase(CertificatePickerActivity.this.method)) {
				if (AppContext.getRegisteActivity() != null) {
					AppContext.getRegisteActivity().setCertificateData(bundle.getString("SelectedCertificateCode"), bundle.getString("SelectedCertificateName"), currentPid);
				}
			} else {
				if (AppContext.getMembercenterIARequestActivity() != null) {
					AppContext.getMembercenterIARequestActivity().setCertificateData(bundle.getString("SelectedCertificateCode"), bundle.getString("SelectedCertificateName"), currentPid);
				}
			}

			// Closes this picker, passing 902 and the intent that carries the same bundle to
			// backWithAnim.
			backWithAnim(902, intent);
		}
	}

	// =========================================================
	// 手势滑动返回逻辑
	// =========================================================
	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		// The detector sees every touch before normal dispatch, so a fling is recognised even when
		// the list consumes the event.
		this.detector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 当手指向右滑动时,且当前列表不是顶级列表时
		return e1.getX() - e2.getX() < -120 && !this.currentPid.equals("0");
	}

	/**
	 * 返回列表
	 */
	@SuppressWarnings("unused")
	private void backToList() {
		if (!this.currentPid.equals("0")) {
			this.currentPid = "0";
			this.setNavigationTitle(this.defaultTitle);
			this.viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_in_from_left));
			this.viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_out_to_right));
			this.viewFlipper.showPrevious();
		}
	}
}
