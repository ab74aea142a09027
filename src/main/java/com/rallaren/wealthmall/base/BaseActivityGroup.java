/*
 * Template base for activity groups. onCreate hides the soft keyboard, registers the group with
 * AppContext, and loads the four slide animations and a gesture detector. It then calls
 * setRootView, loadViews and addListenerToViews in that order. Subclasses route touches on a page
 * container to onTouch, which feeds the detector; every gesture callback here declines the event,
 * so only an overriding onFling acts. The animated start and finish helpers pair startActivity and
 * finish with fixed transitions. onActivityResult turns result codes 102 and 103 into the
 * afterBoughtFunctions and afterUserLogin hooks.
 */
package com.rallaren.wealthmall.base;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.util.AppContext;
import com.umeng.analytics.MobclickAgent;

/**
 * 基类ActivityGroup：与BaseActivity相同的模板和辅助方法，另有页面切换动画和滑动手势
 */
@SuppressLint("ClickableViewAccessibility")
public abstract class BaseActivityGroup extends ActivityGroup implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	/**
	 * 页面切换动画：下一页为rightIn + leftOut，上一页为leftIn + rightOut
	 */
	protected Animation leftInAnimation, rightInAnimation, leftOutAnimation, rightOutAnimation;
	/**
	 * Built with the group as its listener, so the gesture callbacks below receive whatever
	 * onTouch passes in.
	 */
	private GestureDetector detector;
	/**
	 * Read once from getBackAnimType at the end of onCreate, so a return value that changes later
	 * has no effect.
	 */
	private int backAnimType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		AppContext.setCurrentActivity(this);
		// Loaded before loadViews, which builds the pages the animations are used on.
		this.detector = new GestureDetector(this, this);
		this.leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_in_from_left);
		this.rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_in_from_right);
		this.leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_out_to_left);
		this.rightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_out_to_right);
		this.setRootView();
		this.loadViews();
		this.addListenerToViews();
		this.backAnimType = this.getBackAnimType();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With type 1 the back key finishes through backWithAnim and is consumed; otherwise the
		// default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.backAnimType == 1) {
			this.backWithAnim();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 获取后退动画类型
	 * 0.默认返回处理
	 * 1.按返回键时使用backWithAnim退出
	 */
	protected int getBackAnimType() {
		return 0;
	}

	/**
	 * 设置布局内容
	 */
	protected abstract void setRootView();

	/**
	 * 加载和初始化控件
	 */
	protected void loadViews() {
	}

	/**
	 * 为控件添加监听事件
	 */
	protected abstract void addListenerToViews();

	/**
	 * 使用动画方式启动Activity
	 */
	public void displayActivity(Intent intent) {
		this.startActivity(intent);
		// The transition is set right after the start call, which is the order
		// overridePendingTransition needs to apply to this switch.
		this.overridePendingTransition(R.anim.translate_in_enter_h, R.anim.scale_in_leave_h);
	}

	public void displayActivityForResult(Intent intent, int requestCode) {
		this.startActivityForResult(intent, requestCode);
		this.overridePendingTransition(R.anim.translate_in_enter_h, R.anim.scale_in_leave_h);
	}

	/**
	 * 使用动画方式退出Activity
	 */
	public void backWithAnim() {
		this.backWithAnim(0, null);
	}

	protected void backWithAnim(int resultCode, Intent intent) {
		// A result is set only when an intent is given, so backWithAnim() leaves the result
		// untouched.
		if (intent != null) this.setResult(resultCode, intent);
		this.finish();
		this.overridePendingTransition(R.anim.scale_out_enter_h, R.anim.translate_out_leave_h);
	}

	@Override
	protected void onResume() {
		// super.onResume resumes the embedded pages, which register themselves; the group
		// registers after them so it is the current activity.
		super.onResume();
		AppContext.setCurrentActivity(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 获取屏幕高度
	 */
	protected int getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 显示短时间Toast
	 */
	public void toastShortMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 购买成功后需执行的方法
	 */
	protected void afterBoughtFunctions() {
	}

	/**
	 * 用户登录成功后需执行的方法
	 */
	protected void afterUserLogin() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on the result code, not the request code. Code 102 needs a true "bought"
		// extra and 103 a true "login" extra before the hooks run; other codes are ignored.
		switch (resultCode) {
		case 102:
			if (data.getExtras().getBoolean("bought", false)) {
				afterBoughtFunctions();
			}
			break;
		case 103:
			if (data.getExtras().getBoolean("login", false)) {
				afterUserLogin();
			}
			break;
		}
	}

	/**
	 * 页面容器的触摸交给手势识别，滑动由onFling处理
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns what the detector reports; because onDown returns false, the down event is not
		// claimed here.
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
		// Declines flings by default; subclasses override this to turn swipes into page changes.
		return false;
	}
}
