/*
 * Hosts an in-app WebView that opens the page whose address comes from the passed NewsInfo's
 * summary, with the article title shown as the navigation title. initPage enables JavaScript,
 * exposes this activity to page scripts as "wst", and loads the page. Every link the page follows
 * is routed back through loadPage, which shows the top progress bar until loading reaches 100%.
 * Page scripts can call startFunction to open a forecaster's detail screen, and the back key steps
 * through web history before leaving.
 */
package com.rallaren.wealthmall.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.entities.NewsInfo;
import com.rallaren.wealthmall.forecast.IAInfoActivity;
import com.rallaren.wealthmall.util.AppContext;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DefaultLocale")
public class StarsFinanActivity extends BaseNavigationActivity {
	
	private ProgressBar prgTop;
	private WebView webView;
	/**
	 * Default address, overwritten in onCreate by the summary of the passed NewsInfo; the menu's
	 * home item reloads whichever value is current.
	 */
	private String homePage = AppContext.getWebSiteBaseAddress() + "/star/starFinanceList.jsp";
	private int exitCount = 0;
	private Timer tmrClear;
	private NewsInfo newsInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// loadViews is called here so webView and prgTop exist before initPage uses them.
		loadViews();
		AppContext.setNewsStarsFinanActivity(this);
		newsInfo = (NewsInfo)getIntent().getSerializableExtra("NewsInfo");
		setNavigationTitle(newsInfo.getTitle());
		homePage = newsInfo.getSummary();
		initPage();
	}

	@Override
	protected void setRootView() {

		setContentView(R.layout.activity_area);
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initPage() {

		webView.getSettings().setJavaScriptEnabled(true);

		//添加JavaScriptInterface
		webView.addJavascriptInterface(this, "wst");
		
		 //先加载主页
	       
        loadPage(homePage);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loadPage keeps navigation inside this WebView and shows the
				// progress bar again for each new page.
				loadPage(url);// 这个是应用内部重定向静态页网页
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back goes through the WebView's history first; only when there is none does the key
			// reach the base activity.
			if (webView.canGoBack()) {
				webView.goBack();
			} else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				boolean isDisplayMenu = false;

				if (isDisplayMenu) {
					if (exitCount == 0) {
						Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
						exitCount++;
						tmrClear = new Timer(true);
						tmrClear.schedule(new TimerTask() {

							@Override
							public void run() {
								exitCount = 0;
								tmrClear.cancel();
							}
						}, 2 * 1000);

					} else {
						finish();
					}
				} else {
					result = super.onKeyDown(keyCode, event);
				}
			}
		} else {
			result = super.onKeyDown(keyCode, event);

		}

		return result;
	}

	@Override
	protected void loadViews() {

		super.loadViews();

		prgTop = (ProgressBar) findViewById(R.id.prgTop);
		webView = ((WebView) findViewById(R.id.webView));

	}

	private void loadPage(String sUrl) {
		prgTop.setVisibility(View.VISIBLE);
		webView.loadUrl(sUrl);
		// A new progress client is installed on each load; at 100% the WebView is shown and the
		// bar hidden.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				super.onProgressChanged(view, newProgress);
				prgTop.setProgress(newProgress);
				prgTop.postInvalidate();
				if (newProgress == 100) {
					webView.setVisibility(View.VISIBLE);
					prgTop.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mainbak, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		switch (item.getItemId()) {
		case R.id.action_home:

			// Reloads the current homePage, which is the NewsInfo summary address after onCreate.
			loadPage(homePage);

			break;

		case R.id.action_exit:

			this.finish();

			break;

		default:

			result = super.onOptionsItemSelected(item);

			break;

		}

		return result;
	}
	
	@JavascriptInterface
	public void startFunction(String userId,String nikeName){
		// 进入预测者详细资料界面
		Bundle bundle = new Bundle();
		bundle.putString("ForecasterId", userId);
		bundle.putString("ForecasterName", nikeName);
		Intent i = new Intent(this, IAInfoActivity.class);
		i.putExtras(bundle);
		AppContext.getNewsStarsFinanActivity().startActivity(i);
	}
}
