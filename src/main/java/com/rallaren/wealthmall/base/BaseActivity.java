/*
 * Abstract base screen that the app's activities extend. onCreate keeps the soft keyboard closed,
 * records the activity in AppContext, then calls the subclass hooks setRootView, loadViews and
 * addListenerToViews in that order, so views exist before listeners are attached. It also offers a
 * full-screen loading dialog, lazily built placeholder adapters for list and grid views, and
 * paired transition animations for opening and closing screens. A fade helper shares two fields
 * with its animation listener. Results coming back with codes 102, 103 or 104 are routed to empty
 * hooks that subclasses override.
 */
package com.rallaren.wealthmall.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.LoadingAdapter;
import com.rallaren.wealthmall.adapter.NoDataAdapter;
import com.rallaren.wealthmall.adapter.NoPermissionAdapter;
import com.rallaren.wealthmall.adapter.RequiredLoginAdapter;
import com.rallaren.wealthmall.control.FullScreenDialog;
import com.rallaren.wealthmall.util.AppContext;
import com.umeng.analytics.MobclickAgent;

/**
 * 基类activity
 * 
 */
@SuppressLint("InflateParams")
public abstract class BaseActivity extends Activity {
	/**
	 * Created only by addLoadingViewToSelf and null until then, so displayLoading and hideLoading
	 * need that call first.
	 */
	private FullScreenDialog dlgLoading;
	/**
	 * The placeholder adapters below are each built on first use and then reused for every list or
	 * grid of this activity.
	 */
	private LoadingAdapter loadingAdapter;
	private NoDataAdapter noDataAdapter;
	private RequiredLoginAdapter requiredLoginAdapter;
	private NoPermissionAdapter noPermissionAdapter;
	private RelativeLayout layLoading;
	/**
	 * The view and direction of the most recent displayViewWithAlphaAnim call. alphaAnimListener
	 * reads them when that animation starts and ends, and each newer call replaces both.
	 */
	private View currentAnimView;
	private boolean isDisplayAnim;
	/**
	 * Chooses between a fade and an immediate visibility change in displayViewWithAlphaAnim.
	 */
	private boolean displayAlphaAnim = true;
	/**
	 * Copied from getBackAnimType in onCreate. The value 1 makes the Back key exit through
	 * backWithAnim, and 0 keeps the platform default.
	 */
	private int backAnimType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the window first shows, even if a text field takes
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		AppContext.setCurrentActivity(this); 
		// Content must be set before loadViews looks views up, and views must exist before
		// addListenerToViews wires them.
		this.setRootView();
		this.loadViews();
		this.addListenerToViews();
		// Read once here, so a subclass's getBackAnimType value holds for the whole life of this
		// activity.
		this.backAnimType = this.getBackAnimType();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only type 1 consumes Back. For example, type 0 falls through to super, which closes the
		// screen without the custom transition.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			switch(this.backAnimType){
				case 1:
					this.backWithAnim();
					return true;
			}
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
	 * BaseActivity.java
	 * 
	 */
	protected abstract void setRootView();
	
	
	/**
	 * 加载和初始化控件
	 * loadViews
	 * 
	 */
	protected abstract void loadViews();
	
	/**
	 * 为控件添加监听事件
	 * addListenerToViews
	 * 
	 */
	protected abstract void addListenerToViews();

	/**
	 * 为界面添加Loading层
	 * addLoadingViewToSelf
	 * 
	 */
	protected void addLoadingViewToSelf() {
		// The layout is inflated with no parent, and this same layLoading is later searched by
		// displayLoading for its text view.
		layLoading = (RelativeLayout) getLayoutInflater().inflate(R.layout.dlg_loading,
				null);
		dlgLoading = new FullScreenDialog(this, layLoading, false);
	}
	
	/**
	 * 显示Loading
	 * displayLoading
	 * 
	 */
	protected void displayLoading() {
		// Shows the loading dialog with its hint text cleared.
		this.displayLoading("");
	}
	
	/**
	 * 显示ListLoading 
	 * displayListLoading
	 * @param lst
	 * BaseActivity.java
	 * 
	 */
	protected void displayListLoading(ListView lst) {
		// Both the list and grid overloads share one cached LoadingAdapter.
		if(this.loadingAdapter == null) {
			this.loadingAdapter = new LoadingAdapter(this);
		}
		lst.setAdapter(this.loadingAdapter);
	}
	
	/**
	 * 显示ListLoading
	 * displayListLoading
	 * @param lst
	 * BaseActivity.java
	 * 
	 */
	protected void displayListLoading(GridView lst) {
		if(this.loadingAdapter == null) {
			this.loadingAdapter = new LoadingAdapter(this);
		}
		lst.setAdapter(this.loadingAdapter);
	}

	/**
	 * 显示NoData信息
	 * displayListNoData
	 * @param lst
	 * BaseActivity.java
	 * 
	 */
	protected void displayListNoData(ListView lst) {
		if(this.noDataAdapter == null) {
			this.noDataAdapter = new NoDataAdapter(this);
		}
		lst.setAdapter(this.noDataAdapter);
	}
	
	/**
	 * 显示NoData信息
	 * displayListNoData
	 * @param lst
	 * BaseActivity.java
	 * 
	 */
	protected void displayListNoData(GridView lst) {
		if(this.noDataAdapter == null) {
			this.noDataAdapter = new NoDataAdapter(this);
		}
		lst.setAdapter(this.noDataAdapter);
	}
	
	/**
	 * 显示需要登录
	 * displayListRequiredLogin
	 * @param lst
	 * BaseActivity.java
	 * 
	 */
	protected void displayListRequiredLogin(ListView lst) {
		this.displayListRequiredLogin(lst,null);
	}
	
	/**
	 * The adapter is created on the first call only, so that call's hintText sticks, and later
	 * calls with a different hint reuse the old adapter.
	 */
	protected void displayListRequiredLogin(ListView lst,String hintText) {
		if(this.requiredLoginAdapter == null) {
			this.requiredLoginAdapter = new RequiredLoginAdapter(this,hintText);
		}
		lst.setAdapter(this.requiredLoginAdapter);
	}
	
	/**
	 * 显示无权限
	 * displayListNoPermission
	 * @param lst
	 * BaseActivity.java
	 * 
	 */
	protected void displayListNoPermission(ListView lst) {
		this.displayListNoPermission(lst,null);
	}
	
	/**
	 * Same caching as displayListRequiredLogin: only the hintText of the first call is used.
	 */
	protected void displayListNoPermission(ListView lst,String hintText) {
		if(this.noPermissionAdapter == null) {
			this.noPermissionAdapter = new NoPermissionAdapter(this,hintText);
		}
		lst.setAdapter(this.noPermissionAdapter);
	}
	
	/**
	 * 显示Loading提示信息
	 * displayLoading
	 * @param loadingText
	 * BaseActivity.java
	 * 
	 */
	protected void displayLoading(String loadingText) {
		// Looks the label up on every call instead of caching it.
		TextView txtLoadingText = (TextView) layLoading.findViewById(R.id.txtLoadingText);
		txtLoadingText.setText(loadingText);
		dlgLoading.show();
	}

	/**
	 * 取消显示Loading
	 * hideLoading
	 * 
	 */
	protected void hideLoading() {
		dlgLoading.hide();
	}
	
	/**
	 * 使用动画方式启动Activity
	 * displayActivity
	 * void
	 * 
	 */
	public void displayActivity(Intent intent) {
		// Opens with the horizontal enter pair, and displayLeaveHAnim plays the matching close
		// pair.
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.translate_in_enter_h, R.anim.scale_in_leave_h);
	}
	
	public void displayActivityForResult(Intent intent,int requestCode) {
		this.startActivityForResult(intent, requestCode);
		this.overridePendingTransition(R.anim.translate_in_enter_h, R.anim.scale_in_leave_h);
	}
	
	/**
	 * 使用动画方式退出Activity
	 * backWithAnim
	 * void
	 * 
	 */
	public void backWithAnim() {
		this.backWithAnim(0, null);
	}
	
	protected void backWithAnim(int resultCode,Intent intent) {
		// A result is set only when an intent is supplied. backWithAnim() passes null, so the
		// caller gets the platform default result.
		if(intent!=null) this.setResult(resultCode, intent);
		this.finish();
		// Must follow finish so that this override replaces the default exit transition.
		this.displayLeaveHAnim();
	}
	
	protected void displayEnterAnim() {
		this.overridePendingTransition(R.anim.translate_in_enter, R.anim.translate_in_leave);
	}
	
	protected void displayEnterHAnim() {
		this.overridePendingTransition(R.anim.translate_in_enter_h, R.anim.scale_in_leave_h);
	}
	
	protected void displayLeaveAnim() {
		this.overridePendingTransition(R.anim.translate_out_enter, R.anim.translate_out_leave);
	}
	
	protected void displayLeaveHAnim() {
		this.overridePendingTransition(R.anim.scale_out_enter_h, R.anim.translate_out_leave_h);
	}
	
	
    @Override
    protected void onResume() {
          super.onResume();
          // Registered again on resume, so AppContext points at the screen in front after the user
          // returns from another activity.
          AppContext.setCurrentActivity(this);  
          // Analytics session calls come in pairs, and each onResume here is matched by the
          // onPause call below.
          MobclickAgent.onResume(this);
    }  

    @Override
    protected void onPause() {
            super.onPause();
            MobclickAgent.onPause(this);
    }  
    
    /**
     * 隐藏键盘
     * hideKeyboard
     * void
     * 
     */
    protected void hideKeyboard() {
    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    
    /**
     * 监听按键返回事件
     * doSthWhenPressedReturn
     * @return
     * BaseActivity.java
     * 
     */
    public boolean doSthWhenPressedReturn() {
		return false;
	};
	    
	    
	/**
	 * 使用渐变动画显示view
	 * displayViewWithAlphaAnim
	 * @param view
	 * @param isDisplay
	 * @param duration
	 * BaseActivity.java
	 * 
	 */
	protected void displayViewWithAlphaAnim(View view,boolean isDisplay,long duration) {
		if(this.displayAlphaAnim) {
			this.isDisplayAnim = isDisplay;
			this.currentAnimView = view;
			AlphaAnimation aniAlpha;
			// A fade in runs alpha from 0 to 1 and a fade out from 1 to 0. For example, a duration
			// of 300 fades over 300 ms.
			if(isDisplay) {
				aniAlpha = new AlphaAnimation(0.0f, 1.0f);
			}else{
				aniAlpha = new AlphaAnimation(1.0f, 0.0f);
			}
			aniAlpha.setDuration(duration);
			aniAlpha.setInterpolator(this,android.R.anim.accelerate_decelerate_interpolator);
			aniAlpha.setAnimationListener(this.alphaAnimListener);
			// The listener, not this method, changes visibility: the view is shown at the start of
			// a fade in and hidden at the end of a fade out.
			view.startAnimation(aniAlpha);
		}else{
			// INVISIBLE rather than GONE, so the layout keeps the view's space.
			view.setVisibility(isDisplay?View.VISIBLE:View.INVISIBLE);
		}
	}
	
	/**
	 * Reads the shared fields when each callback fires. If a second fade starts before the first
	 * ends, the first one's end callback acts on the second's view and direction.
	 */
	protected Animation.AnimationListener alphaAnimListener = new Animation.AnimationListener(){

		@Override
		public void onAnimationStart(Animation animation) {
			if(isDisplayAnim) currentAnimView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Without this, the view would return to full opacity after a fade out, because the
			// animation does not keep its end state.
			if(!isDisplayAnim) currentAnimView.setVisibility(View.INVISIBLE);
		}
		
	};
    
    /**
     * 获取屏幕宽度
     * getScreenWidth
     * @return
     * int
     * 
     */
    protected int getScreenWidth() {
        // Fresh metrics are filled on each call, so a change in orientation is reflected.
        DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        return dm.widthPixels; 
    }
    
    /**
     * 获取屏幕高度
     * getScreenHeight
     * @return
     * int
     * 
     */
    protected int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        return dm.heightPixels; 
    }
    
    /**
     * 显示短时间Toast
     * toastShortMessage
     * @param msg
     * void
     * 
     */
    public void toastShortMessage(String msg) {
      	Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 购买成功后需执行的方法
     * afterBoughtFunctions
     * BaseActivity.java
     * 
     */
    protected void afterBoughtFunctions() {
    	
    }
    
    /**
     * 用户登录成功后需执行的方法
     * afterUserLogin
     * void
     * 
     */
    protected void afterUserLogin() {
    	
    }
    
    /**
     * 用户注册成功后需执行的方法
     * afterRegiste
     * void
     * 
     */
    protected void afterRegiste() {
    	
    }
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Switches on resultCode, not requestCode, so any child returning 102 triggers the bought
    	// check whatever request started it. For these codes, data and its extras must be
    	// non-null.
    	switch (resultCode) {
		case 102:
	    	// A missing flag counts as false, so the hook runs only on an explicit true.
	    	boolean isBought = data.getExtras().getBoolean("bought", false);
			if(isBought){
				afterBoughtFunctions();
			}
			break;
		case 103:
	    	boolean isLogin = data.getExtras().getBoolean("login", false);
			if(isLogin){
				afterUserLogin();
			}
			break;
		case 104:
	    	boolean isReg = data.getExtras().getBoolean("reg", false);
			if(isReg){
				afterRegiste();
			}
			break;
		}
	}	
}
