/*
 * Splash screen that checks for a network, then tests whether the server is reachable by calling
 * the login service with empty credentials on a background worker. The completion handler either
 * reports no network or waits 2000 ms. After that wait it opens MainActivity, or on first use
 * swaps the launch image for a strip of guide images that the user swipes page by page. A row of
 * dots marks the current page, and an enter button fades in on the last page. The flag isFirstUse,
 * read in loadViews, drives the image choice, whether touch is attached and what happens after the
 * probe.
 */
package com.rallaren.wealthmall;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallaren.wealthmall.base.BaseActivity;
import com.rallaren.wealthmall.util.AnimationHelper;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.util.MessageBox;
import com.rallaren.wealthmall.webservice.UserService;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
public class LaunchActivity extends BaseActivity implements View.OnTouchListener {
	private FrameLayout layContainer;
	private ImageView imgLaunch, imgLaunch2;
	private LinearLayout layImages, layDots;
	private Button btnRetry, btnEnter;

	// 启动页图片个数
	private int launchImageCount = 4;
	// 退出标志 计数
	private int exitCount = 0;
	// 退出检测 计时
	private Timer tmrClear;

	// 更改当前图片的动画
	private ValueAnimator animImages = null;

	// 目标地点的x坐标 用于计算
	private int orgX;
	// X of the touch-down point; later raw X values minus this give the drag distance used for
	// clamping and the swipe threshold.
	private int beginX;

	// 当前图片动画状态
	private boolean isCurrentAnimating = false;

	// Fixed once in loadViews. When false the container gets no touch listener, so the guide strip
	// can never be swiped.
	private boolean isFirstUse;

	// Retry reruns the server probe after the user has been to network settings; enter leaves the
	// splash for the main screen.
	private View.OnClickListener onClickButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnRetry:
				// 重新检测网络连接
				doConnectHost();
				break;
			case R.id.btnEnter:
				// 进入应用
				enterMain();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a network the probe is skipped entirely and only the settings dialog appears.
		if (!AppContext.hasAvailableNetwork())
			displayNoNetwork();
		else {
			// 测试与主机的连接
			doConnectHost();
		}

		// 设置友盟统计的渠道
		AnalyticsConfig.setChannel(AppContext.getPlatformFlag());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 添加此方法，不让调用onBackPressed方法
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_launch);
	}

	@Override
	protected void loadViews() {
		// 判断是否是首次运行程序
		isFirstUse = AppContext.isFirstUse();

		layContainer = (FrameLayout) findViewById(R.id.layContainer);
		imgLaunch = (ImageView) findViewById(R.id.imgLaunch);
		imgLaunch2 = (ImageView) findViewById(R.id.imgLaunch2);
		layImages = (LinearLayout) findViewById(R.id.layImages);
		layDots = (LinearLayout) findViewById(R.id.layDots);
		btnRetry = (Button) findViewById(R.id.btnRetry);
		btnEnter = (Button) findViewById(R.id.btnEnter);

		// 将图片宽度设置为屏幕宽度
		for (int i = 0; i < layImages.getChildCount(); i++) {
			ImageView imgView = (ImageView) layImages.getChildAt(i);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgView
					.getLayoutParams();
			params.width = getScreenWidth();
			imgView.setLayoutParams(params);
		}
		// The guide stays hidden until a successful probe on first use reveals it.
		layImages.setVisibility(View.GONE);

		// 非首次运行程序
		if (!isFirstUse)
			imgLaunch.setImageResource(R.drawable.bg_launch_default);

		// 根据不同的平台来使用不同的启动页图片
		if (AppContext.getAssetsPrefValue("platformflag").equals("30000202")) {
			imgLaunch.setImageBitmap(AppContext
					.getLaunchImage("bg_launch_hw.png"));
			imgLaunch2.setImageResource(R.drawable.bg_launch_hw_1);
		} else if (AppContext.getAssetsPrefValue("platformflag")
				.equals("30000204")) {
			imgLaunch.setImageBitmap(AppContext
					.getLaunchImage("bg_launch_360.png"));
			imgLaunch2.setImageResource(R.drawable.bg_launch_360_1);
		}
		imgLaunch.setVisibility(View.VISIBLE);
	}

	@Override
	protected void addListenerToViews() {
		// Swiping exists only for first-time users, who are the only ones shown the guide.
		if (isFirstUse)
			layContainer.setOnTouchListener(this);

		btnRetry.setOnClickListener(onClickButton);
		btnEnter.setOnClickListener(onClickButton);
	}

	/**
	 * 开始图片的滑动动画
	 * 
	 * @param fromX
	 * @param toX
	 */
	private void startImageAnimation(float fromX, float toX) {
		// Below Honeycomb there is no ValueAnimator, so the strip jumps straight to the target via
		// left padding and the dots update at once. The newer path moves it with leftMargin
		// instead, so the two paths keep the position in different properties.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			layImages.setPadding((int) toX, 0, 0, 0);

			afterSetCurrent((int) toX);
		} else {
			// Only one slide runs at a time; the same flag also makes onTouch ignore input until
			// the slide ends.
			if (!isCurrentAnimating) {
				// 开始动画
				isCurrentAnimating = true;

				animImages = ValueAnimator.ofFloat(fromX, toX);
				animImages.setDuration(200);
				animImages
						.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(
									ValueAnimator animation) {

								// The animated value is a Float and is read back through its
								// string form.
								float value = Float.parseFloat(animation
										.getAnimatedValue().toString());

								// 设置动画效果
								FrameLayout.LayoutParams lpNew = (FrameLayout.LayoutParams) layImages
										.getLayoutParams();
								lpNew.leftMargin = (int) value;
								layImages.setLayoutParams(lpNew);
							}
						});
				animImages.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						FrameLayout.LayoutParams lpCurrent = (FrameLayout.LayoutParams) layImages
								.getLayoutParams();
						// The final margin, a multiple of the screen width, decides which dot and
						// button state to show.
						afterSetCurrent(lpCurrent.leftMargin);

						// 结束动画
						isCurrentAnimating = false;
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				animImages.setInterpolator(new DecelerateInterpolator(2.0f));

				animImages.start();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 当前没有图片滑动动画时，才处理图片的滑动和左右切换效果
		if (!isCurrentAnimating) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The strip's position at touch-down is saved in orgX so that moves are applied
				// relative to it.
				beginX = (int) event.getX();

				// 记录当前图片的位置
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					orgX = layImages.getPaddingLeft();
				} else {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layImages
							.getLayoutParams();
					orgX = lp.leftMargin;
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					// 修改当前图片的位置
					int newLeftMargin = (int) (orgX + (event.getRawX() - beginX));
					if (newLeftMargin >= 0)
						newLeftMargin = 0;
					if (newLeftMargin <= -getScreenWidth()
							* (launchImageCount - 1))
						newLeftMargin = -getScreenWidth()
								* (launchImageCount - 1);
					layImages.setPadding(newLeftMargin, 0, 0, 0);
				} else {
					// 修改当前图片的位置
					FrameLayout.LayoutParams lpEnd = (FrameLayout.LayoutParams) layImages
							.getLayoutParams();
					// Same clamping as the padding branch, applied to the left margin.
					int newLeftMargin = (int) (orgX + (event.getRawX() - beginX));
					if (newLeftMargin >= 0)
						newLeftMargin = 0;
					if (newLeftMargin <= -getScreenWidth()
							* (launchImageCount - 1))
						newLeftMargin = -getScreenWidth()
								* (launchImageCount - 1);
					lpEnd.leftMargin = newLeftMargin;
					layImages.setLayoutParams(lpEnd);
				}
				return true;
			case MotionEvent.ACTION_UP:
				FrameLayout.LayoutParams lpNew = null;
				int currentLeft;

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					currentLeft = layImages.getPaddingLeft();
				} else {
					lpNew = (FrameLayout.LayoutParams) layImages
							.getLayoutParams();
					currentLeft = lpNew.leftMargin;
				}

				// A drag over 160 px changes page, but only if a page exists in that direction.
				// Example: orgX -1080 and a 200 px drag right slides to 0; a 100 px drag slides
				// back to -1080.
				if (event.getRawX() > beginX) { // 向右
					if (event.getRawX() - beginX > 160 && orgX < 0) {
						startImageAnimation(currentLeft, orgX + getScreenWidth());
					} else {
						// 滑动距离不足 回到原位置
						startImageAnimation(currentLeft, orgX);
						// A snap-back returns here, skipping the layout update below.
						return true;
					}
				} else {
					if (beginX - event.getRawX() > 160
							&& orgX > -getScreenWidth() * (launchImageCount - 1)) {
						startImageAnimation(currentLeft, orgX - getScreenWidth());
					} else {
						// 滑动距离不足 回到原位置
						startImageAnimation(currentLeft, orgX);
						return true;
					}
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					layImages.setLayoutParams(lpNew);
				}

				return false;
			}
		}
		return false;
	};

	// Shared with the fade's end listener, which reads it when the fade finishes rather than when
	// it starts.
	private int currentDotIndex;

	private void afterSetCurrent(int currentLeft) {
		// 修改屏幕点标记
		for (int i = 0; i < layDots.getChildCount(); i++) {
			((TextView) layDots.getChildAt(i))
					.setBackgroundResource(R.drawable.bg_launch_dot_normal);
		}
		// Page index from the offset, e.g. -2160 / 1080 = 2 lights the third dot; a margin between
		// pages would truncate toward the nearer-zero page.
		currentDotIndex = Math.abs(currentLeft / getScreenWidth());
		((TextView) layDots.getChildAt(currentDotIndex))
				.setBackgroundResource(R.drawable.bg_launch_dot_selected);

		// 进入按钮的显隐动画
		if (currentDotIndex == launchImageCount - 1) {
			// 已经显示 就不用再重新显示出来了
			if (btnEnter.getVisibility() == View.VISIBLE)
				return;
			else
				btnEnter.setVisibility(View.VISIBLE);
		} else {
			if (btnEnter.getVisibility() == View.GONE)
				return;
		}

		// Entering the last page fades the button from 0 to 1 with acceleration; leaving it fades
		// from 1 to 0 with deceleration.
		float beginAlpha = currentDotIndex == launchImageCount - 1 ? 0 : 1;
		float endAlpha = currentDotIndex == launchImageCount - 1 ? 1 : 0;
		AnimationHelper.startAlphaAnimation(this, btnEnter, beginAlpha,
				endAlpha, 0, 100, beginAlpha == 0 ? android.R.anim.accelerate_interpolator
						: android.R.anim.decelerate_interpolator,
				new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Final visibility follows the page current at the end of the fade, so a
						// page change during the fade still leaves the right state.
						btnEnter.setVisibility(currentDotIndex == launchImageCount - 1 ? View.VISIBLE
								: View.GONE);
					}
				});
	}

	/**
	 * 连接主机
	 */
	private void doConnectHost() {
		// The worker runs doConnect off the UI thread and then messages doConnectComplete: 1 when
		// the work finished, 2 on error.
		BackgroundWorker worker = new BackgroundWorker(doConnect,
				doConnectComplete);
		worker.runWorkerAsync(this);
	}

	// Written on the worker thread and read by the handler; it stays false if the login call
	// throws.
	private boolean canConnectToServer = false;

	private DoWorkHandler doConnect = new DoWorkHandler() {
		@Override
		public void onDoing() {
			// Any non-null reply, even a rejection of the empty account, counts as reachable;
			// exceptions are swallowed and leave the flag false.
			try {
				// 以空账号调用登录接口 测试连接
				String resLogin = UserService.userLogin("", "");
				// 为null 则表示连接失败
				canConnectToServer = resLogin != null;
			} catch (Exception ex) {
				ex.getMessage();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doConnectComplete = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Case 1 only means the work completed, so reachability is still checked here.
			case 1: // 成功
				if (canConnectToServer) {
					// 延迟2秒执行
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// If the user exited during the 2000 ms wait, nothing more happens.
							if (isFinishing()) {
								return;
							}
							if (!isFirstUse) {
								// 延迟2秒 跳转到主界面
								enterMain();
							} else {
								// 首次运行 显示引导图片
								layImages.setVisibility(View.VISIBLE);
								imgLaunch.setVisibility(View.GONE);
							}
						}
					}, 2000);
				} else {
					displayNoNetwork();
				}
				break;
			case 2: // 错误
				// 断网情况下
				displayNoNetwork();
				break;
			}
		}
	};

	// 对话框按钮单击事件
	private DialogInterface.OnClickListener dlgListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Positive shows the retry button so the probe can be repeated on return from wireless
			// settings; any other button closes the app.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// 单击离开
				btnRetry.setVisibility(View.VISIBLE);
				// 转到设备设置界面
				startActivity(new Intent(
						android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			} else { // 不离开
				finish();
			}
		}
	};

	// OK/Cancel dialog whose answers go to dlgListener.
	private void displayNoNetwork() {
		// 显示无网的提示框
		MessageBox.show(this, "数钱",
				"系统检测到没有可用的网络连接，是否进行网络设置？",
				getResources().getDrawable(R.drawable.ic_launcher),
				MessageBox.MessageBoxButtons.OKCancle, dlgListener);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is never passed to super. The first press shows a toast and opens a 2000 ms window,
		// and a second press inside it ends the analytics session and finishes. Key-up and repeat
		// events for back are simply consumed.
		boolean handled = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				// 退出
				boolean isExitNow = true;
				if (isExitNow) {
					if (exitCount == 0) {
						// 显示退出提示
						Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT)
								.show();
						exitCount++;

						// 同时在2000ms内 检测是否要退出
						tmrClear = new Timer(true);
						tmrClear.schedule(new TimerTask() {
							@Override
							public void run() {
								exitCount = 0;
								tmrClear.cancel();
							}
						}, 2000);
					} else {
						// 友盟统计 停止会话
						MobclickAgent.onKillProcess(this);
						finish();
					}
				}
			} else {
				handled = true;
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	};

	/**
	 * 启动主界面
	 */
	private void enterMain() {
		// 切换到MainActivity
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
