/*
 * Shows one news article in the navigation activity group, together with a collapsible panel of
 * related portfolios, forecasts and surveys, plus follow, comment and WeChat share actions.
 * onCreate takes either a NewsId to fetch or a serialized NewsInfo, then initNewsInfo starts
 * doLoadRelations on a BackgroundWorker. doLoadRelationsComplete then fills in the article, builds
 * the pager for the initial relation tab and sets up sharing. The tab buttons, displayRelationData
 * and displayOrHideRelationContents share currentSelectedTab, targetHeight and isCurrentAnimating
 * to decide whether a click switches tabs, expands or collapses the panel. Following goes through
 * doAttention, whose worker flag stops overlapping requests.
 */
package com.rallaren.wealthmall.news;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.BasePagerAdapter;
import com.rallaren.wealthmall.base.BaseNavigationActivityGroup;
import com.rallaren.wealthmall.control.ImageButtonEx;
import com.rallaren.wealthmall.control.SuggestChildView;
import com.rallaren.wealthmall.entities.NewsInfo;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.PortfolioService;
import com.rallaren.wealthmall.webservice.UserService;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsInfoActivity extends BaseNavigationActivityGroup {

	/**
	 * Set from the "NewsId" extra; when null, the article arrives whole as the "NewsInfo" extra
	 * and is not fetched.
	 */
	private String newsId;
	/**
	 * Set from the intent or replaced by the fetched article; null here disables the extension
	 * buttons and relation rendering.
	 */
	private NewsInfo newsInfo;
	// UI
	private RelativeLayout layRelations;
	private TextView txtContent, txtCreated, txtRelationNodata;
	private ImageButtonEx btnFavorite, btnComments, btnShare;
	private Button btnFinanceSet, btnPredicts, btnSurvey;
	private ViewPager viewPager;
	/**
	 * Pages for the ViewPager, each a horizontal row of three children; rebuilt on every
	 * displayRelationData call.
	 */
	private List<View> viewList;

	// 分享功能
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/** 扩展功能按钮事件集合 **/
	// 操作状态
	private boolean isDoingAttention = false;// /是否正在关注
	/**
	 * Written by the worker in doAttention and read by doAttentionComplete, so it is only
	 * meaningful after the completion message arrives.
	 */
	private boolean attentionResult = false;// /关注结果

	private DoWorkHandler doAttention = new DoWorkHandler() {

		@Override
		public void onDoing() {
			// Raised on the worker side and cleared in the completion handler; doAttention checks
			// it so repeated taps do not start a second request.
			isDoingAttention = true;
			attentionResult = PortfolioService.doNewsAttention(newsInfo.getTextId());
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doAttentionComplete = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isDoingAttention = false;
			// Only message code 1 produces feedback; any other code just clears the busy flag.
			switch (msg.what) {
			case 1:
				if (attentionResult) {
					toastShortMessage("成功关注该资讯!");
				} else {
					toastShortMessage("暂时无法关注，请稍后再试!");
				}
				break;
			}
		}
	};

	private View.OnClickListener OnClickExtensionFunctions = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The button's tag must hold its resource id as a decimal string, because the switch
			// below parses the tag rather than using getId().
			if (newsInfo != null && newsInfo.getTextId() != null) {
				switch (Integer.parseInt(v.getTag().toString())) {
				case R.id.btnFavorite:
					doAttention();
					break;
				case R.id.btnShare:// 开启分享
					if (newsInfo != null) {
						mController.openShare(NewsInfoActivity.this, false);
					}
					break;
				case R.id.btnComments:
					Bundle bundle = new Bundle();
					// NewsCommentsActivity receives the article's TextId under the "TextId" key.
					bundle.putString("TextId", newsInfo.getTextId());
					Intent intentNC = new Intent(NewsInfoActivity.this, NewsCommentsActivity.class);
					intentNC.putExtras(bundle);
					displayActivity(intentNC);
					break;
				}
			}
		}
	};

	/** 显示相关内容 **/
	private int currentSelectedTab = -1;

	private View.OnClickListener OnClickRelationContents = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tab clicks are ignored until the background load has finished and relations is
			// available.
			if (initRelationDataComplete) {
				int targetSelectedTab = 0;
				switch (v.getId()) {
				case R.id.btnFinanceSet:
					targetSelectedTab = 0;
					break;
				case R.id.btnPredicts:
					targetSelectedTab = 1;
					break;
				case R.id.btnSurvey:
					targetSelectedTab = 2;
					break;
				}
				displayRelationData(targetSelectedTab);
				// A different tab while the panel is expanded (targetHeight 0 means the next
				// animation collapses) only swaps the content. Otherwise, for the same tab again
				// or while collapsed, the panel toggles.
				if (currentSelectedTab != targetSelectedTab && targetHeight == 0) {
					currentSelectedTab = targetSelectedTab;
				} else {
					currentSelectedTab = targetSelectedTab;
					displayOrHideRelationContents();
				}
			}
		}
	};

	/** 展开相关内容动画 **/
	private ValueAnimator animRelationContent = null;
	/**
	 * Height the next animation ends at: relationMaxHeight means the next run expands, 0 means it
	 * collapses; it flips after each run.
	 */
	private float targetHeight = 0;// 需要展开的相关内容的高度
	private float relationMaxHeight = 0;// 相关内容最大高度
	/**
	 * Blocks a second animation from starting while one runs, so targetHeight is flipped exactly
	 * once per toggle.
	 */
	private boolean isCurrentAnimating = false;

	/** 初始化数据 **/
	private boolean initRelationDataComplete = false;
	/**
	 * Tab shown when loading completes; -1 leaves the panel closed and no tab selected.
	 */
	private int initRelationTypeIndex = 0;//初始显示类型
	private JSONObject objNewsInfo;
	private JSONObject relations;

	private DoWorkHandler doLoadRelations = new DoWorkHandler() {

		@Override
		public void onDoing() {
			// Fetches the article only when an id was passed, then loads recommendations for
			// whichever article is known, passed in or fetched.
			if (newsId != null) {
				objNewsInfo = UserService.getNewsInfo(newsId);
				if (objNewsInfo != null) {
					newsInfo = NewsInfo.fromJSON(objNewsInfo);
				}
			}
			if (newsInfo != null) {
				relations = UserService.getNewsRecommend(newsInfo.getTextId());
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doLoadRelationsComplete = new Handler() {
		public void handleMessage(Message msg) {
			// Set first so tab clicks work even when the fetch returned nothing.
			initRelationDataComplete = true;
			if (newsId != null) {
				if (newsInfo != null) {
					// 显示新闻内容
					txtContent.setText(Html.fromHtml(newsInfo.getText()));
					txtCreated.setText(AppUtil.getDateFormatString(newsInfo.getCreateTime(), "yyyy/MM/dd HH:mm"));
					setNavigationTitle(newsInfo.getTitle());
				} else {
					// 显示没有找到内容
					setNavigationTitle("--");
					txtContent.setText("未找到相关内容");
					txtCreated.setText("--");
				}
			}
			// currentSelectedTab is still -1 here, so displayRelationData renders the initial tab;
			// because targetHeight starts at relationMaxHeight, the toggle that follows expands
			// the panel.
			if (initRelationTypeIndex != -1) {
				displayRelationData(initRelationTypeIndex);
				currentSelectedTab = initRelationTypeIndex;
				displayOrHideRelationContents();	
			}
			
			 // Sharing is set up only after loading, when a fetched article is available.
			 initShareController();
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without "NewsId", the "NewsInfo" extra is read and its title shown at once.
		newsId = getIntent().getStringExtra("NewsId");
		if (newsId == null) {
			newsInfo = (NewsInfo) getIntent().getSerializableExtra("NewsInfo");
			setNavigationTitle(newsInfo.getTitle());
		} else {
			setNavigationTitle("加载中");
			txtContent.setText("正在加载内容");
		}
		// Defaults to tab 0 (portfolios) when the caller gives no "DisplayType".
		initRelationTypeIndex = getIntent().getIntExtra("DisplayType", 0);

		if (targetHeight == 0 && relationMaxHeight == 0) {
			// The panel height is one sixth of the screen, e.g. 1920 px gives 320 px; both values
			// start equal, so the first toggle expands.
			targetHeight = relationMaxHeight =  getScreenHeight()/6;
		}

		enableOtherButton("关注");
		initNewsInfo();

		AppContext.setNewsInfoActivity(this);
	}
	private void initShareController() {
		if (newsInfo != null) {
			// 微信分享内容
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent(newsInfo.getSummary());
			weixinContent.setTitle(newsInfo.getTitle());
			// WeChat friends and Moments share the same title, summary, image and landing link
			// built from the site base address and the article's TextId.
			weixinContent.setTargetUrl(AppContext.getWebSiteBaseAddress() + "/BTF/news/recommendWeixin.jsp?t=1&id=" + newsInfo.getTextId());
			UMImage mUMImgBitmap = new UMImage(this, AppContext.getWebSiteBaseAddress() + newsInfo.getImgurl());

			weixinContent.setShareImage(mUMImgBitmap);
			mController.setShareMedia(weixinContent);

			// 添加微信朋友圈

			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(newsInfo.getSummary());
			circleMedia.setTitle(newsInfo.getTitle());

			circleMedia.setShareImage(mUMImgBitmap);
			circleMedia.setTargetUrl(AppContext.getWebSiteBaseAddress() + "/BTF/news/recommendWeixin.jsp?t=1&id=" + newsInfo.getTextId());
			mController.setShareMedia(circleMedia);

			// Two handlers with the same credentials are registered, the second marked for Moments
			// via setToCircle.
			UMWXHandler wxHandler = new UMWXHandler(this, AppContext.getWebxinDevKey(), AppContext.getWebxinSecret());
			wxHandler.addToSocialSDK();
			UMWXHandler wxCircleHandler = new UMWXHandler(this, AppContext.getWebxinDevKey(), AppContext.getWebxinSecret());
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
		}
	}

	@Override
	protected void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_newsinfo);
	}

	@Override
	protected void loadViews() {
		super.loadViews();
		txtCreated = (TextView) findViewById(R.id.txtCreated);
		btnFinanceSet = (Button) findViewById(R.id.btnFinanceSet);
		btnPredicts = (Button) findViewById(R.id.btnPredicts);
		btnSurvey = (Button) findViewById(R.id.btnSurvey);
		txtRelationNodata = (TextView) findViewById(R.id.txtRelationNodata);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		layRelations = (RelativeLayout) findViewById(R.id.layRelations);
		txtContent = (TextView) findViewById(R.id.txtContent);

		btnComments = (ImageButtonEx) findViewById(R.id.btnComments);
		btnFavorite = (ImageButtonEx) findViewById(R.id.btnFavorite);
		btnShare = (ImageButtonEx) findViewById(R.id.btnShare);
		// 显示资讯分享按钮
		btnShare.setVisibility(View.VISIBLE);
	}

	@Override
	protected void addListenerToViews() {

		super.addListenerToViews();

		btnFinanceSet.setOnClickListener(OnClickRelationContents);
		btnPredicts.setOnClickListener(OnClickRelationContents);
		btnSurvey.setOnClickListener(OnClickRelationContents);

		// The extension buttons use ImageButtonEx.setOnClickButton; their listener is dispatched
		// on the tag value.
		btnComments.setOnClickButton(OnClickExtensionFunctions);
		btnFavorite.setOnClickButton(OnClickExtensionFunctions);
		btnShare.setOnClickButton(OnClickExtensionFunctions);

	}

	@Override
	protected void onClickNavigationBarOtherButton() {
		doAttention();
	}

	private void doAttention() {
		// Without a logged-in user, the login screen opens instead of sending the request.
		if (AppContext.getCurrentUserId() == null) {
			toastShortMessage("请先登录");
			AppContext.getMainActivity().showUserLoginFromAG(this);
		} else {
			if (!isDoingAttention) {
				BackgroundWorker worker = new BackgroundWorker(doAttention, doAttentionComplete);
				worker.runWorkerAsync(this);
			}
		}
	}

	@SuppressLint("NewApi")
	private void displayOrHideRelationContents() {
		// Before Honeycomb there is no ValueAnimator, so the height jumps straight to targetHeight
		// and the target flips immediately.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// 将不支持属性动画的版本将高度赋值
			RelativeLayout.LayoutParams lpNew = (android.widget.RelativeLayout.LayoutParams) layRelations.getLayoutParams();
			lpNew.height = (int) targetHeight;
			layRelations.setLayoutParams(lpNew);
			targetHeight = targetHeight != relationMaxHeight ? relationMaxHeight : 0;
		} else {
			if (!isCurrentAnimating) {
				isCurrentAnimating = true;
				// Animates from the opposite end to targetHeight: 0→max when expanding, max→0 when
				// collapsing, over 200 ms with a decelerating curve.
				animRelationContent = ValueAnimator.ofFloat(targetHeight != relationMaxHeight ? relationMaxHeight : 0, targetHeight);
				animRelationContent.setDuration(200);
				// 添加动画变化事件
				animRelationContent.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// Each frame writes the animated value into the layout height, so the
						// panel resizes continuously.
						float value = Float.parseFloat(animation.getAnimatedValue().toString());
						RelativeLayout.LayoutParams lpNew = (android.widget.RelativeLayout.LayoutParams) layRelations.getLayoutParams();
						lpNew.height = (int) value;
						layRelations.setLayoutParams(lpNew);
					}
				});
				// 添加动画正常结束事件
				animRelationContent.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// Flips the next target only when the animation finishes, which matches
						// the pre-Honeycomb branch's immediate flip.
						targetHeight = targetHeight == relationMaxHeight ? 0 : relationMaxHeight;
						isCurrentAnimating = false;
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				animRelationContent.setInterpolator(new DecelerateInterpolator(2));
				animRelationContent.start();
			}
		}

	}

	/**
	 * Shows a passed-in article immediately; the fetch and relations load run in the background
	 * either way.
	 */
	private void initNewsInfo() {
		// 先显示新闻内容，再加载相关内容信息
		if (newsInfo != null) {
			txtContent.setText(Html.fromHtml(newsInfo.getText()));
			txtCreated.setText(AppUtil.getDateFormatString(newsInfo.getCreateTime(), "yyyy/MM/dd HH:mm"));
		} 
		BackgroundWorker worker = new BackgroundWorker(doLoadRelations, doLoadRelationsComplete);
		worker.runWorkerAsync(this);
	}

	/**
	 * 获取一个横向的LinearLayout
	 **/
	private LinearLayout getNewLinearLayout() {
		LinearLayout layout = new LinearLayout(this);
		android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		return layout;
	}

	/**
	 * 获取一个SuggestChildView对象
	 **/
	private SuggestChildView getNewSuggestChildView(JSONObject obj, int type) {
		SuggestChildView view = new SuggestChildView(this, obj, type);
		// Zero width with weight 1 makes the three children in a row share the width equally.
		android.widget.LinearLayout.LayoutParams viewLayoutParams = new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		viewLayoutParams.setMargins(6, 0, 6, 0);
		view.setLayoutParams(viewLayoutParams);
		return view;
	}

	/**
	 * 获取一个空的view,占位用
	 **/
	private TextView getEmptyView() {
		TextView view = new TextView(this);
		android.widget.LinearLayout.LayoutParams viewLayoutParams = new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		viewLayoutParams.setMargins(6, 0, 6, 0);
		view.setLayoutParams(viewLayoutParams);
		return view;

	}

	/** 显示加载相关内容，type与当前选中项相同时不处理 **/
	private void displayRelationData(int type) {
		// Re-selecting the current tab does nothing; currentSelectedTab starts at -1, so the first
		// call always renders.
		if (type != currentSelectedTab && newsInfo != null) {
			try {
				viewList = new ArrayList<View>();
				boolean hasData = false;
				if (relations != null) {
					String currentDisplayArrayName = "";
					switch (type) {
					case 0:
						currentDisplayArrayName = "portfolios";
						break;
					case 1:
						currentDisplayArrayName = "forecasts";
						break;
					case 2:
						currentDisplayArrayName = "surveymasters";
						break;
					}
					// If the key is missing, getJSONArray throws, and the catch at the end skips
					// the adapter and visibility updates.
					JSONArray arrayData = relations.getJSONArray(currentDisplayArrayName);

					LinearLayout newLayout = null;

					if (arrayData != null) {
						newLayout = getNewLinearLayout();
						// Counting from 1 closes a row after every third item. With 7 items, rows
						// end at 3 and 6, and item 7 starts a third row that the padding step
						// below completes.
						for (int i = 1; i <= arrayData.length(); i++) {
							// JSON nulls and entries whose string form is "null" are skipped, but
							// i still advances, so skipped slots count toward the multiple of
							// three.
							if (arrayData.get(i - 1) != null && !arrayData.getString(i - 1).equals("null")) {
									newLayout.addView(getNewSuggestChildView(arrayData.getJSONObject(i - 1), type));
									hasData = true;
									if (i % 3 == 0 && i != 0) {
										viewList.add(newLayout);
										// When the last item completes a row, no new row is
										// started, so the row already added (3 children) is not
										// padded or added again below.
										if (i != arrayData.length()) {
											newLayout = getNewLinearLayout();
										}
									}
							}
						}
					}

					// Pads the trailing partial row with empty views so every page has three equal
					// slots; e.g. 1 child gets 2 blanks.
					if (newLayout != null && newLayout.getChildCount() < 3) {
						// 如果小于三个view，则填充view，否则页面状态不对。
						int plusCount = 3 - newLayout.getChildCount();
						for (int i = 0; i < plusCount; i++) {
							newLayout.addView(getEmptyView());
						}
						viewList.add(newLayout);
					}
				}

				// Shows a per-tab "no data" label instead of the pager when no item was added.
				if (!hasData) {
					viewPager.setVisibility(View.GONE);
					txtRelationNodata.setVisibility(View.VISIBLE);
					switch (type) {
					case 0:
						txtRelationNodata.setText("暂无相关组合");
						break;
					case 1:
						txtRelationNodata.setText("暂无相关预测");
						break;
					case 2:
						txtRelationNodata.setText("暂无相关调研");
						break;
					}
				} else {
					viewPager.setVisibility(View.VISIBLE);
					txtRelationNodata.setVisibility(View.GONE);
					BasePagerAdapter pagerAdapter = new BasePagerAdapter(viewList);
					viewPager.setAdapter(pagerAdapter);
				}
			} catch (JSONException e) {
			}
		}
	}

}
