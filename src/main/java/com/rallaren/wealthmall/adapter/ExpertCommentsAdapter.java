/*
 * Binds a JSON array of expert question posts to list rows, each showing a title, a creator name,
 * a formatted time, the question text and a photo loaded asynchronously. getView stores per-row
 * values in view tags: gustId on the info button, meetId on the comments button and the whole post
 * on the share button. The click listeners read those tags back, because the adapter's button and
 * post fields only hold the most recently bound row. The info button runs doCancel through a
 * BackgroundWorker, and doCancelComplete then reads cancelResult to toast and refresh both list
 * screens. The comments button opens ExpertSetCommentsActivity, and the share button fills the
 * Umeng share controller before opening its panel.
 */
package com.rallaren.wealthmall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.control.ImageButtonEx;
import com.rallaren.wealthmall.membercenter.ExpertSetCommentsActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.AsyncImageLoader;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.PortfolioService;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 理财问答专家评论
 */
public class ExpertCommentsAdapter extends BaseAdapter {

	private Context currentContext; // 当前内容信息

	private JSONArray data = null;

	/**
	 * JSON key of the photo path in each post; the constructor keeps this default when it is
	 * passed null.
	 */
	private String photoFieldName = "gustImg";

	private AsyncImageLoader asyncImageLoader = null; // 异步加载图片

	/**
	 * Shared by getView, which overwrites it for every bound row, and by the share click, which
	 * resets it from the tapped button's tag before initShareController reads it.
	 */
	JSONObject objComment;

	/**
	 * These fields point at the buttons of the last row getView bound, so they do not identify the
	 * row that was clicked.
	 */
	private Button btnInfo;
	private ImageButtonEx btnFavorite;
	private ImageButtonEx btnComments;
	private ImageButtonEx btnShare;
	/**
	 * Written by each click and read later by doCancel, which runs after onClick has returned.
	 */
	private String currentCommentId;
	private boolean cancelResult; // 调用接口返回结果

	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	private View.OnClickListener onButtonClick = new View.OnClickListener() { // 事件绑定
		@Override
		public void onClick(final View v) {
			// The tag is read before the switch, so every click on this listener overwrites
			// currentCommentId; for btnInfo the tag is the row's gustId.
			currentCommentId = v.getTag().toString();
			switch (v.getId()) {
			case R.id.btnInfo:
				// doCancel does the service call and doCancelComplete reports its outcome, with
				// the comments list activity passed to the worker.
				BackgroundWorker cancelworker = new BackgroundWorker(
						doCancel, doCancelComplete);
				cancelworker.runWorkerAsync(AppContext
						.getExpertCommentsListActivity());
				break;
			default:
				break;
			}
		}
	};

	private DoWorkHandler doCancel = new DoWorkHandler() {
		// 执行具体的耗时操作
		@Override
		public void onDoing() {

			// Without a captured id the service is not called, and cancelResult keeps its previous
			// value.
			if (currentCommentId != null) {
				// The gustId captured on the click is sent with the "subscribe" type, and the
				// handler reads the boolean outcome from the field.
				cancelResult = PortfolioService.deleteMyFavPortfolio(currentCommentId, "subscribe");
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doCancelComplete = new Handler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			// Message 1 means the worker finished, so cancelResult is checked. Message 2 is reported
			// as an error.
			case 1:
				if (cancelResult) {
					Toast.makeText(AppContext.getExpertCommentsListActivity(),
							"已成功取消订阅!", Toast.LENGTH_SHORT).show();
					// On success both the comments list and the expert list reload, so the
					// cancelled subscription disappears from each.
					AppContext.getExpertCommentsListActivity()
							.referchLoadFinanData();
					AppContext.getExpertListActivity().loadFinancialInfo();
				} else {
					Toast.makeText(AppContext.getExpertCommentsListActivity(),
							"资料提交失败，请稍后再试!", Toast.LENGTH_SHORT).show();
				}
				break;

			case 2:
				Toast.makeText(AppContext.getExpertCommentsListActivity(),
						"提交数据时发生错误!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private View.OnClickListener OnClickExtensionFunctions = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The clicked view's tag is parsed as an int and matched against R.id constants. A
			// non-numeric tag throws NumberFormatException. The row's data is in the tag of the
			// tapped ImageButtonEx.
			View button = v;
			// Climbs from the touched view through its parents until it reaches the enclosing
			// ImageButtonEx; if v is one, it stays as it is.
			while (!(button instanceof ImageButtonEx))
				button = (View) button.getParent();
			switch (Integer.parseInt(v.getTag().toString())) {

			case R.id.btnShare:
				// Reloaded from the tapped button so the share describes this row, not the row
				// getView bound last.
				objComment = (JSONObject) button.getTag();
				// A post missing "question" or "title" throws here; the exception is ignored, and
				// the panel still opens with whatever media the controller already holds.
				try {
					initShareController();
				} catch (JSONException e) {
				}
				mController.openShare(AppContext.getExpertCommentsListActivity(), false);
				break;
			case R.id.btnComments: // 评论
				// The row's meetId is passed to the comment screen under the key "FSId".
				currentCommentId = button.getTag().toString();
				Intent intentComments = new Intent(AppContext.getExpertCommentsListActivity(),
						ExpertSetCommentsActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putString("FSId", currentCommentId);
				intentComments.putExtras(bundle);
				AppContext.getExpertCommentsListActivity().startActivity(intentComments);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 构造函数
	 * 
	 * @param context
	 *            对话框上下文
	 */
	public ExpertCommentsAdapter(Context context, JSONArray jsonArray,
			String photoField) {
		currentContext = context;
		if (photoField != null) {
			photoFieldName = photoField;
		}
		data = jsonArray;
		asyncImageLoader = new AsyncImageLoader();
	}

	public ExpertCommentsAdapter(Context context, JSONArray jsonArray) {
		this(context, jsonArray, null);
	}

	/**
	 * 绑定数据
	 * 
	 * @param arrayList
	 *            要绑定的数据
	 */
	public void resetData(JSONArray arrayList) {
		// Replaces the array reference rather than appending; notifyDataSetChanged makes the list
		// ask for its rows again.
		data = arrayList;
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, so every view below is rebound for the new
		// position.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.currentContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_expertcomment, null);
		}

		TextView txtCreator = (TextView) convertView
				.findViewById(R.id.txtCreator);
		TextView txtTime = (TextView) convertView.findViewById(R.id.txtTime);
		TextView txtContent = (TextView) convertView
				.findViewById(R.id.txtContent);
		TextView txtTitle = (TextView) convertView
				.findViewById(R.id.txtTitle);
		btnInfo = (Button) convertView.findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(onButtonClick);
		btnComments = (ImageButtonEx) convertView.findViewById(R.id.btnComments);
		btnFavorite = (ImageButtonEx) convertView.findViewById(R.id.btnFavorite);
		btnShare = (ImageButtonEx) convertView.findViewById(R.id.btnShare);

		// All three buttons share one listener, which switches on each tapped view's tag; a
		// btnFavorite tap falls to the default case and does nothing.
		btnComments.setOnClickButton(OnClickExtensionFunctions);
		btnFavorite.setOnClickButton(OnClickExtensionFunctions);
		btnShare.setOnClickButton(OnClickExtensionFunctions);

		final ImageView imgPhoto = (ImageView) convertView
				.findViewById(R.id.imgPhoto);

		try {
			objComment = (JSONObject) data.get(position);

			// A photo is loaded only when the key exists and its value is not the empty string;
			// otherwise the else branch shows the placeholder.
			if (objComment.has(photoFieldName)
					&& objComment.getString(photoFieldName) != null
					&& !objComment.getString(photoFieldName).equals("")) {

				// Joined with a slash: with base address B and a field value img/a.jpg, the URL is
				// B/img/a.jpg.
				final String imageUrl = AppContext.getWebSiteBaseAddress()
						+ "/" + objComment.getString(photoFieldName);

				// The URL stays on the ImageView so the load callback can tell whether the row
				// still shows this post.
				imgPhoto.setTag(imageUrl);

				Drawable cachedImage = asyncImageLoader.getCache(imageUrl);
				if (cachedImage != null) {
					imgPhoto.setImageDrawable(cachedImage);

				} else {
					// The placeholder shows until the download finishes, so a recycled row does
					// not keep the previous post's photo.
					imgPhoto.setImageResource(R.drawable.nopic);

					asyncImageLoader.loadDrawable(imageUrl,
							new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									// A null drawable, or a row rebound to another picture since,
									// leaves the row as it is.
									if (imageDrawable != null && imageUrl.equals(imgPhoto.getTag())) {
										imgPhoto.setImageDrawable(imageDrawable);
									}
								}
							}, R.drawable.nopic);
				}
			} else {
				// Clearing the tag stops a load still pending for a previous post from landing in
				// this row.
				imgPhoto.setTag(null);
				imgPhoto.setImageResource(R.drawable.nopic);
			}

			// If any key read below is missing, the JSONException skips the rest of the binding,
			// and a recycled row keeps the values of its earlier post.
			String creator = AppUtil.getFineText(
					objComment.getString("gustName"), "匿名");
			String content = objComment.getString("question");
			String time = objComment.getString("askTime");

			txtTitle.setText(objComment.getString("title"));
			txtCreator.setText(creator);
			txtTime.setText(AppUtil.getDateFormatString(time, "yyyy/MM/dd HH:mm"));
			txtContent.setText(content);
			// The tag values here are what the click listeners use to find the row's ids.
			btnInfo.setTag(objComment.getString("gustId"));
			btnComments.setTag(objComment.getString("meetId"));
			// The share of a tapped row is set up from the post its button carries.
			btnShare.setTag(objComment);
		} catch (JSONException e) {
		}

		return convertView;
	}

	/**
	 * Builds the WeiXin and friend-circle share content from objComment and registers both share
	 * handlers; it does nothing when AppContext has no current user id.
	 */
	private void initShareController() throws JSONException {
		if (AppContext.getCurrentUserId() != null) {
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent(objComment.getString("question"));
			weixinContent.setTitle(objComment.getString("title"));
			// The target link carries the current user's id, not an id taken from the post.
			weixinContent.setTargetUrl(AppContext.getWebSiteBaseAddress() + "/BTF/user/personalCard.jsp?viewmode=0&userId="
					+ AppContext.getCurrentUserId());
			// A fixed image path under the site base address is shared for every post, and both
			// share contents use it.
			UMImage mUMImgBitmap = new UMImage(AppContext.getExpertCommentsListActivity(),
					AppContext.getWebSiteBaseAddress() + "/BTF/upload/user/201408/686cffa1-8d77-d2da-1d0d-c4447e776abb.jpg");
			weixinContent.setShareImage(mUMImgBitmap);
			mController.setShareMedia(weixinContent);
			
			// 设置朋友圈分享的内容
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(objComment.getString("question"));
			circleMedia.setTitle(objComment.getString("title"));
			circleMedia.setShareImage(mUMImgBitmap);
			circleMedia.setTargetUrl(AppContext.getWebSiteBaseAddress() + "/BTF/user/personalCard.jsp?viewmode=0&userId="
					+ AppContext.getCurrentUserId());
			mController.setShareMedia(circleMedia);
			
			// 添加微信平台
			UMWXHandler wxHandler = new UMWXHandler(AppContext.getExpertCommentsListActivity(), AppContext.getWebxinDevKey());
			wxHandler.addToSocialSDK();
			wxHandler.setSecret(AppContext.getWebxinSecret()); // 设置微信secret
			// 添加微信朋友圈
			UMWXHandler wxCircleHandler = new UMWXHandler(AppContext.getExpertCommentsListActivity(), AppContext.getWebxinDevKey());
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
			wxCircleHandler.setSecret(AppContext.getWebxinSecret());
		}
	}


	/**
	 * 获取记录数
	 */
	@Override
	public int getCount() {
		// One row per array element; data must not be null when the list asks for the count.
		return data.length();
	}

	/**
	 * 获取一行记录
	 */
	@Override
	public Object getItem(int position) {
		Object o = null;
		try {
			// An index outside the array throws JSONException, so this returns null instead of
			// failing.
			o = data.get(position);
		} catch (JSONException e) {
			o = null;
		}

		return o;
	}

	/**
	 * 获取一行记录Id
	 */
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

}
