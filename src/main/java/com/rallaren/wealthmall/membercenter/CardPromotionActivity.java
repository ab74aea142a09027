/*
 * Shows the signed-in user's personal card page in a WebView and lets the user share a fixed
 * promotion to WeChat chat and Moments through the Umeng social service. onCreate binds the views,
 * sets up the WebView and loads the home page, then sets the title and share button and registers
 * share content and WeChat handlers on mController, which the share button later opens. Links on
 * the home origin stay in the WebView, and login details are pushed into each such page when it
 * finishes loading. Other links go to an external viewer. Page script can call back through the
 * "wst" bridge to open a forecaster's info screen.
 */
package com.rallaren.wealthmall.membercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.forecast.IAInfoActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DefaultLocale")
public class CardPromotionActivity extends BaseNavigationActivity {

	/**
	 * Top progress bar: loadPage makes it visible and the chrome client hides it once progress
	 * reaches 100.
	 */
	private ProgressBar prgTop;
	private WebView webView;

	private Timer tmrClear;
	private int exitCount = 0;
	/**
	 * Built once, when the instance is created, from the site base address and the current user
	 * id, so a later change of user does not alter it. isHomeOrigin uses it as the reference
	 * origin, and the home menu item reloads it.
	 */
	private String homePage = AppContext.getWebSiteBaseAddress() + "/BTF/user/personalCard.jsp?viewmode=1&userId=" + AppContext.getCurrentUserId();
	/**
	 * Share controller shared by initShareController, which fills it with content, and the share
	 * button, which opens its panel.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views must be bound before initPage, which reads webView and, through loadPage, prgTop.
		this.loadViews();
		this.initPage();

		this.setNavigationTitle(AppContext.getCurrentUserNickName());
		// The share button is always shown, but pressing it does nothing unless a user id is
		// present, the same guard initShareController uses.
		this.enableOtherButton("分享");

		this.initShareController();
	}

	@Override
	protected void setRootView() {

		this.setContentView(R.layout.activity_area);
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
	}

	/**
	 * 点击分享按钮
	 */
	@Override
	protected void onClickNavigationBarOtherButton() {
		if (AppContext.getCurrentUserId() != null) {
			mController.openShare(this, false);
		}
	}

	/**
	 * 友盟分享
	 */
	private void initShareController() {
		// Without a current user id nothing is registered, so the controller is left without
		// content or handlers.
		if (AppContext.getCurrentUserId() != null) {
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent("2015年，股市理财神器——“数钱”APP邀您一同出发，开启实现一到十，十到百的财富积累新旅程");
			weixinContent.setTitle("“数钱”祝您羊年发洋财");
			weixinContent.setTargetUrl("http://m.zuiku.com/a/20037_52718");
			// One image object serves both the chat and the Moments content.
			UMImage mUMImgBitmap = new UMImage(this, "http://file1.zuiku.com/2015/02/10/17/7101_4f6c55f6c1641a867865e935d7029295.png");// 网络图片
			weixinContent.setShareImage(mUMImgBitmap);
			mController.setShareMedia(weixinContent);

			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent("2015年，股市理财神器——“数钱”APP邀您一同出发，开启实现一到十，十到百的财富积累新旅程");
			circleMedia.setTitle("“数钱”祝您羊年发洋财");
			circleMedia.setShareImage(mUMImgBitmap);
			circleMedia.setTargetUrl("http://m.zuiku.com/a/20037_52718");
			// Chat and Moments each get their own content object, both set on the same controller.
			mController.setShareMedia(circleMedia);

			UMWXHandler wxHandler = new UMWXHandler(this, AppContext.getWebxinDevKey());
			wxHandler.addToSocialSDK();
			wxHandler.setSecret(AppContext.getWebxinSecret());

			// A second handler with setToCircle(true) enables the Moments target next to the plain
			// chat handler, using the same key and secret.
			UMWXHandler wxCircleHandler = new UMWXHandler(this, AppContext.getWebxinDevKey());
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
			wxCircleHandler.setSecret(AppContext.getWebxinSecret());
		}
	}

	/**
	 * 初始化WebView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initPage() {
		WebSettings settings = this.webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Exposes this activity's @JavascriptInterface methods, here startFunction, to page
		// scripts as the object wst.
		this.webView.addJavascriptInterface(this, "wst");

		this.loadPage(homePage);

		this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only pages of the home site load here, where the "wst" bridge is; others open in
				// the browser.
				if (isHomeOrigin(url)) {
					loadPage(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// Returning true means the WebView never navigates by itself: every link goes
				// either through loadPage or to an external ACTION_VIEW intent.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (isHomeOrigin(url)) {
					// Calls the page's validateLogin function with the current user id, login key
					// and nickname, and only for pages on the home origin.
					webView.loadUrl("javascript:validateLogin('" + AppContext.getCurrentUserId() + "','" + AppContext.getCurrentLoginKey() + "','" + AppContext.getCurrentUserNickName() + "')");
				}
			}
		});
	}

	/**
	 * Origins match when scheme and host are equal ignoring case and the ports are equal;
	 * Uri.getPort gives -1 when no port is written. For example, if the home page has no explicit
	 * port, a link to the same host on :8080 compares -1 with 8080 and is treated as foreign. A
	 * null URL, or a home page without scheme or host, never matches.
	 */
	private boolean isHomeOrigin(String url) {
		if (url == null) {
			return false;
		}
		Uri home = Uri.parse(homePage);
		Uri target = Uri.parse(url);
		return home.getScheme() != null && home.getScheme().equalsIgnoreCase(target.getScheme())
				&& home.getHost() != null && home.getHost().equalsIgnoreCase(target.getHost())
				&& home.getPort() == target.getPort();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the WebView has history, Back steps back a page and the event is consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (this.webView.canGoBack()) {
				// 返回上一个页面
				this.webView.goBack();
			} else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				boolean doExit = false;

				// 双击退出
				if (doExit) {
					if (exitCount == 0) {
						Toast.makeText(this, "再按一次退出答题环节", Toast.LENGTH_SHORT).show();
						exitCount++;

						this.tmrClear = new Timer(true);
						tmrClear.schedule(new TimerTask() {
							@Override
							public void run() {
								exitCount = 0;
								tmrClear.cancel();
								return;
							}
						}, 2 * 1000);
					} else {
						this.finish();
					}
				} else {
					return super.onKeyDown(keyCode, event);
				}
			}
		} else {
			// Keys other than Back keep the default handling.
			return super.onKeyDown(keyCode, event);
		}

		// Reached after goBack, or for a Back event that is not a first press; both are consumed.
		return true;
	}

	@Override
	protected void loadViews() {
		super.loadViews();

		this.prgTop = (ProgressBar) this.findViewById(R.id.prgTop);
		this.webView = (WebView) this.findViewById(R.id.webView);
	}

	// ======================================================
	// WebView的页面加载
	// ======================================================
	private void loadPage(String url) {
		// Each call shows the progress bar again, including reloads of the home page.
		this.prgTop.setVisibility(View.VISIBLE);
		this.webView.loadUrl(url);

		// A new chrome client replaces the previous one on every load, so only the most recent one
		// receives progress.
		this.webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// 显示进度
				prgTop.setProgress(newProgress);
				prgTop.postInvalidate();

				// The bar is hidden only at 100, so a load that stops below that leaves it
				// visible.
				if (newProgress == 100) {
					// =================================
					// 完成加载之后可以做的事情
					// =================================
					webView.setVisibility(View.VISIBLE);
					prgTop.setVisibility(View.GONE);
				}
			}
		});
	}

	// ======================================================
	// 应用程序菜单定制
	// ======================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_home:
			// ask redirects to the Main Page
			this.loadPage(this.homePage);
			break;

		case R.id.action_exit:
			this.finish();
			break;

		default:
			// Other items fall through to the default handling.
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * 跳转页面
	 * 
	 * @param userId
	 * @param nikeName
	 */
	@JavascriptInterface
	public void startFunction(String userId, String nikeName) {
		// Invoked by page script through the wst bridge. The id and name reach IAInfoActivity as
		// the ForecasterId and ForecasterName extras.
		Bundle bundle = new Bundle();
		bundle.putString("ForecasterId", userId);
		bundle.putString("ForecasterName", nikeName);

		Intent intent = new Intent(this, IAInfoActivity.class);

		intent.putExtras(bundle);
		this.startActivity(intent);
	}
}
