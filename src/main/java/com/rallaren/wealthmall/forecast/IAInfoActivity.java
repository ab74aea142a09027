/*
 * Shows a forecaster's profile and lets the user subscribe to or unsubscribe from that forecaster.
 * onCreate reads the forecaster id and name from the launching intent and starts loadData.
 * loadData runs doLoadData on a BackgroundWorker, which stores the profile, the totals and the
 * subscribed flag in fields; doLoadDataComplete then reads those fields on the main thread and
 * fills the views. The subscribe and cancel buttons work the same way: doSubmit or doCancel writes
 * subscribeResult (and allowFalg), and its completion Handler reads it to toast, swap the buttons
 * and leave. The three rows open list screens, passing the forecaster's id as an extra.
 */
package com.rallaren.wealthmall.forecast;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.financeset.FinanceSetListActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.AsyncImageLoader;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.PortfolioService;
import com.rallaren.wealthmall.webservice.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class IAInfoActivity extends BaseNavigationActivity {

	/**
	 * imgIAStar is the star badge; whether it shows is decided once, in loadViews.
	 */
	private ImageView imgPortrait,imgIAStar; 		// 头像
	private TextView txtCorpInfo; 					// 公司/部门
	
	private TextView txtFansCount; 					// 粉丝量
	private TextView txtApprovedCount; 				// 认可量
	private TextView txtAttentionCount; 			// 关注量
	
	private TextView txtJobYear; 					// 工作年限
	private TextView txtJobNum; 					// 执业资格证书编号
	private TextView txtDescription; 				// 从业说明
	
	private TextView txtCreateFinanceCount; 		// 参与创建的理财产品数
	private TextView txtForecastCount; 				// 预测数量
	private TextView txtSameForecastCount; 			// 同方向预测数
	
	private Button btnSubscribe,btnCancelSubscribe; // 订阅/取消订阅
	
	private RelativeLayout layCreateFinance; 		// 参与创建的理财产品
	private RelativeLayout layForecast; 			// 预测记录
	private RelativeLayout laySameForecast; 		// 同方向预测记录
	/**
	 * Written by whichever of doSubmit or doCancel ran last and read by its completion handler;
	 * both share this one field.
	 */
	private boolean subscribeResult;
	/**
	 * Taken from the "ForecasterId" intent extra and null if that extra is missing, in which case
	 * the subscribe and cancel workers do nothing.
	 */
	private String forecasterId;
	private String forecasterName;
	/**
	 * Filled by doLoadData off the main thread and read only by doLoadDataComplete afterwards;
	 * null means the profile did not load and no view is filled.
	 */
	private JSONObject objForecaster;
	private JSONObject objIATotalNum;
	/**
	 * True when the current user already subscribes to this forecaster; decides which of the two
	 * buttons doLoadDataComplete shows.
	 */
	private boolean isFav = false;
	private AsyncImageLoader asyncImageLoader;
	
	// 界面元素点击监听器
	private View.OnClickListener OnClickLinks = new View.OnClickListener() {
		public void onClick(View view) {
			Intent intentCreateFC;
			Bundle bundle;
			BackgroundWorker worker = null;
			BackgroundWorker cancelworker = null;
			// Both list rows send ListType "OtherCreate" with OtherUserId and OtherUserName, while
			// the same-direction row sends ListType "SameForecast" and only the id.
			switch (view.getId()) {
			
				// 理财经理参与的预测列表
				case R.id.layForecast:
					intentCreateFC = new Intent(IAInfoActivity.this, ForecastListActivity.class);
					bundle = new Bundle();
					bundle.putString("ListType", "OtherCreate");
					bundle.putString("OtherUserId", forecasterId);
					bundle.putString("OtherUserName", forecasterName);
					intentCreateFC.putExtras(bundle);
					displayActivity(intentCreateFC);
				
					break;
					
				// 订阅/取消订阅
				case R.id.btnSubscribe:
					worker = new BackgroundWorker(doSubmit, doSubmitComplete);
					worker.runWorkerAsync(IAInfoActivity.this);
					break;
				case R.id.btnCancelSubscribe:
					cancelworker = new BackgroundWorker(doCancel, doCancelComplete);
					cancelworker.runWorkerAsync(IAInfoActivity.this);
					break;
				
				// 参与创建的理财产品列表
				case R.id.layCreateFinance:
					Intent intentCreateFS = new Intent(IAInfoActivity.this,FinanceSetListActivity.class);
					bundle = new Bundle();
					bundle.putString("ListType", "OtherCreate");
					bundle.putString("OtherUserId", forecasterId);
					bundle.putString("OtherUserName", forecasterName);
					intentCreateFS.putExtras(bundle);
					displayActivity(intentCreateFS);
					break;
					
				// 同方向预测列表
				case R.id.laySameForecast:
					Intent intentCreateSFC = new Intent(IAInfoActivity.this, ForecastListActivity.class);
					bundle = new Bundle();
					bundle.putString("ListType", "SameForecast");
					bundle.putString("OtherUserId", forecasterId);
					intentCreateSFC.putExtras(bundle);
					displayActivity(intentCreateSFC);
					break;
					
			}
		}
	};
	
	/**
	 * Set only to "notAllow" in this class and never set back, so later failed attempts in the
	 * same activity also show the subscription-limit message.
	 */
	private String allowFalg = "allow";
	private DoWorkHandler doSubmit = new DoWorkHandler() {
		@Override
		public void onDoing() {
			if(forecasterId!=null) {
				// A true result lets the subscription go ahead. Otherwise the attention call is
				// skipped and subscribeResult is not written here.
				if(UserService.querySubscribeNum(AppContext.getCurrentUserId(), "subscribe")) { // 判断是否超过5个
					subscribeResult = PortfolioService.doFinanciaAttention(forecasterId);
				}
				else {
					allowFalg = "notAllow";
				}
				
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler doSubmitComplete = new Handler() {
		// A msg.what of 1 reports a finished background run and 2 an error during it; success is
		// then judged from subscribeResult.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (subscribeResult) {
						toastShortMessage("订阅成功!");
						btnSubscribe.setVisibility(View.GONE);
						btnCancelSubscribe.setVisibility(View.VISIBLE);
						// Refreshes the list screens held in AppContext so they show the new
						// subscription state before this screen closes.
						if(AppContext.getExpertCommentsListActivity()!=null) {
							AppContext.getExpertCommentsListActivity().referchLoadFinanData();
							AppContext.getExpertListActivity().referchFinancialInfo();
						}
						backWithAnim();
					} else {
						// This message depends on allowFalg, which doSubmit sets when the
						// subscription-count check returns false.
						if("notAllow".equals(allowFalg)) {
							toastShortMessage("订阅失败，每位用户最多只能订阅五位理财师!");
						}
						else {
							toastShortMessage("资料提交失败，请稍后再试!");
						}
					}
					break;
				case 2:
					toastShortMessage("提交数据时发生错误!");
					break;
			}
		}
	};
	
	private DoWorkHandler doCancel = new DoWorkHandler() {
		@Override
		public void onDoing() {
			if(forecasterId!=null) {
				// Cancelling uses the same "subscribe" type string that doLoadData passes to
				// isFavorite.
				subscribeResult = PortfolioService.deleteMyFavPortfolio(forecasterId,"subscribe");
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler doCancelComplete = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (subscribeResult) {
						toastShortMessage("已成功取消订阅!");
						btnCancelSubscribe.setVisibility(View.GONE);
						btnSubscribe.setVisibility(View.VISIBLE);
						if(AppContext.getExpertCommentsListActivity()!=null) {
							AppContext.getExpertCommentsListActivity().referchLoadFinanData();
							AppContext.getExpertListActivity().referchFinancialInfo();
						}
						backWithAnim();
					} else {
						toastShortMessage("资料提交失败，请稍后再试!");
					}
					break;
				case 2:
					toastShortMessage("提交数据时发生错误!");
					break;
			}
		}
	};
	
	private DoWorkHandler doLoadData = new DoWorkHandler() {
		@Override
		public void onDoing() {
			// All three queries take forecasterId as is, with no null guard, and run one after the
			// other on the worker thread.
			objForecaster = UserService.queryUserInfo(forecasterId);
			objIATotalNum = UserService.queryUserTotalNum(forecasterId);
			isFav = UserService.isFavorite(forecasterId, "subscribe");
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doLoadDataComplete = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Only what == 1 is handled, so an error message from the worker leaves the screen
				// unfilled, with no toast.
				case 1:
					if (objForecaster != null) {
						// getString throws JSONException when a key is absent, and the empty catch
						// then stops filling at that key, leaving every later view unchanged.
						try {
							if(isFav) {
								btnSubscribe.setVisibility(View.GONE);
								btnCancelSubscribe.setVisibility(View.VISIBLE);
							}
							else {
								btnSubscribe.setVisibility(View.VISIBLE);
								btnCancelSubscribe.setVisibility(View.GONE);
							}
							// Company and department are joined with no separator, so "Bank" and
							// "Retail" show as "BankRetail".
							txtCorpInfo.setText(objForecaster.getString("company")+ objForecaster.getString("department"));
							if(objIATotalNum!=null) {
								// The three counts go through AppUtil.getFineText with "0" as its
								// second argument, while the forecast counts below are set as
								// read.
								txtFansCount.setText(AppUtil.getFineText(objIATotalNum.getString("fansNum"),"0"));
								txtApprovedCount.setText(AppUtil.getFineText(objIATotalNum.getString("joinNum"),"0"));
								txtAttentionCount.setText(AppUtil.getFineText(objIATotalNum.getString("attionNum"),"0"));
								txtForecastCount.setText(objIATotalNum.getString("forecastNum"));
								txtSameForecastCount.setText(objIATotalNum.getString("comForecastNum"));
							}
							txtJobYear.setText(AppUtil.getFineText(objForecaster.getString("workTime"),"--"));
							txtJobNum.setText(AppUtil.getFineText(objForecaster.getString("certification"),"--"));
							txtDescription.setText(AppUtil.getFineText(objForecaster.getString("workResume"),"--"));
							txtCreateFinanceCount.setText(""); // 参与创建的理财产品数
							// The avatar URL is the site base address followed by urlpic. A cached
							// drawable is shown at once; otherwise the nophoto placeholder shows
							// until the async load returns a non-null drawable, so a failed load
							// keeps the placeholder.
							if (objForecaster != null && objForecaster.has("urlpic")&& objForecaster.getString("urlpic") != null&& !objForecaster.getString("urlpic").equals("")) {// 加载头像
								String imageUrl = AppContext.getWebSiteBaseAddress()+ objForecaster.getString("urlpic");
								imgPortrait.setTag(imageUrl);
								Drawable cachedImage = asyncImageLoader.getCache(imageUrl);
								if (cachedImage != null) {
									imgPortrait.setImageDrawable(cachedImage);
								} else {
									imgPortrait.setImageResource(R.drawable.nophoto);
									asyncImageLoader.loadDrawable(imageUrl,new AsyncImageLoader.ImageCallback() {
										@Override
										public void imageLoaded(Drawable imageDrawable,String imageUrl) {
											if (imageDrawable != null) {
												imgPortrait.setImageDrawable(imageDrawable);
											}
										}
									}, R.drawable.nophoto);
								}
							}
						} catch (JSONException e) {
							
						}
					}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before loadData, since the load worker reads both values.
		forecasterId = getIntent().getStringExtra("ForecasterId");
		forecasterName = getIntent().getStringExtra("ForecasterName");
		setNavigationTitle(forecasterName);
		asyncImageLoader = new AsyncImageLoader();
		loadData();
		
	}
	
	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_iainfo);
	}
	
	@Override
	protected void loadViews() {
		super.loadViews();
		imgPortrait = (ImageView)findViewById(R.id.imgPortrait);
		imgIAStar = (ImageView)findViewById(R.id.imgIAStar);
		// INVISIBLE rather than GONE, so the star's space in the layout stays reserved when it is
		// hidden.
		imgIAStar.setVisibility(AppContext.isDisplayStartIA()?View.VISIBLE:View.INVISIBLE);
		txtCorpInfo = (TextView)findViewById(R.id.txtCorpInfo);
		
		txtFansCount = (TextView)findViewById(R.id.txtFansCount);
		txtApprovedCount = (TextView)findViewById(R.id.txtApprovedCount);
		txtAttentionCount = (TextView)findViewById(R.id.txtAttentionCount);
		
		txtJobYear = (TextView)findViewById(R.id.txtJobYear);
		txtJobNum = (TextView)findViewById(R.id.txtJobNum);
		txtDescription = (TextView)findViewById(R.id.txtDescription);
		
		txtCreateFinanceCount = (TextView)findViewById(R.id.txtCreateFinanceCount);
		txtForecastCount = (TextView)findViewById(R.id.txtForecastCount);
		txtSameForecastCount = (TextView)findViewById(R.id.txtSameForecastCount);
		
		btnSubscribe = (Button)findViewById(R.id.btnSubscribe);
		btnCancelSubscribe = (Button)findViewById(R.id.btnCancelSubscribe);
		
		layCreateFinance = (RelativeLayout)findViewById(R.id.layCreateFinance);
		layForecast = (RelativeLayout)findViewById(R.id.layForecast);
		laySameForecast = (RelativeLayout)findViewById(R.id.laySameForecast);
	}
	
	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
		layCreateFinance.setOnClickListener(OnClickLinks);
		layForecast.setOnClickListener(OnClickLinks);
		laySameForecast.setOnClickListener(OnClickLinks);
		btnSubscribe.setOnClickListener(OnClickLinks);
		btnCancelSubscribe.setOnClickListener(OnClickLinks);
	}
	
	@Override
	protected void onClickNavigationBarOtherButton() {
		
	}
	
	private void loadData() {
		BackgroundWorker worker = new BackgroundWorker(doLoadData,doLoadDataComplete);
		// This worker gets the activity held by AppContext.getForecastDetailActivity() as its
		// argument, while the subscribe and cancel workers are given this activity.
		worker.runWorkerAsync(AppContext.getForecastDetailActivity());
	}
}
