/*
 * Binds forecast analysis records to item_forecastcomment rows, showing the forecaster, company,
 * stock, EPS, revenue, reason, time and comment and approval counts, with photos loaded through
 * the same tag-checked AsyncImageLoader pattern as the other adapters. Tapping a photo opens
 * IAInfoActivity for that forecaster. The two count buttons share onButtonClick, which requires a
 * logged-in user: the comment button opens ForecastCommentsListActivity, while the approve button
 * runs ForecastService.forecastApprove on a BackgroundWorker. The click handler, the background
 * work and the completion Handler communicate through the currentCommentId and approveResult
 * fields, so the id set on click is the one the background call sends.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.forecast.ForecastCommentsListActivity;
import com.rallaren.wealthmall.forecast.IAInfoActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.AsyncImageLoader;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.ForecastService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screens are opened through the activities held by AppContext rather than through the Context
 * passed in.
 */
public class ForecastCommentsAdapter extends BaseAdapter {
	
	/** ----------------------------------------------------------------------
	 * 全局变量
	 */
	private Context currentContext;
	
	private JSONArray data;
	
	private AsyncImageLoader asyncImageLoader;
	
	/**
	 * Id of the analysis on the most recently clicked button, set by onButtonClick and read by
	 * doApprove on the worker.
	 */
	private String currentCommentId;
	/**
	 * Written by doApprove and read by doApproveComplete; stays false until an approve call
	 * returns true.
	 */
	private boolean approveResult = false;
	
	/** ----------------------------------------------------------------------
	 * 构造函数
	 */
	public ForecastCommentsAdapter(Context _c, JSONArray _dataList) {
		
		currentContext = _c;
		data = _dataList;
		
		asyncImageLoader = new AsyncImageLoader();		
	}
	
	/** ----------------------------------------------------------------------
	 * 重设数据集合
	 * @param _items
	 */
	public void resetData(JSONArray _items) {
		// getCount reads data.length() without a null check, so the array passed here must not be
		// null.
		data = _items;
		this.notifyDataSetChanged();
	}
	
	/** ----------------------------------------------------------------------
	 * 设定listview的每一行
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int _index, View _view, ViewGroup _p) {

		if (_view == null) {
			
			LayoutInflater vi = (LayoutInflater) currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			_view = vi.inflate(R.layout.item_forecastcomment, null);
		}

		// Declared final so the anonymous photo click listener can capture the image view.
		final TextView txtCreator, txtCorporation, txtStock, txtQuarter, txtForecastReason, txtEPS, txtPrice, txtTime;
		final Button btnComments, btnApproved;
		final ImageButton imgComments, imgApproved;
		final ImageView imgPhoto;
		
		txtCreator = (TextView)_view.findViewById(R.id.txtCreator);
		txtCorporation = (TextView)_view.findViewById(R.id.txtCorporation);
		txtStock = (TextView)_view.findViewById(R.id.txtStock);
		txtQuarter = (TextView)_view.findViewById(R.id.txtQuarter);
		txtForecastReason = (TextView)_view.findViewById(R.id.txtForecastReason);
		txtEPS = (TextView)_view.findViewById(R.id.txtEPS);
		txtPrice = (TextView)_view.findViewById(R.id.txtPrice);	
		txtTime = (TextView)_view.findViewById(R.id.txtTime);	
		btnComments = (Button)_view.findViewById(R.id.btnComments);
		imgComments = (ImageButton)_view.findViewById(R.id.imgComments);
		btnApproved = (Button)_view.findViewById(R.id.btnApproved);
		imgApproved = (ImageButton)_view.findViewById(R.id.imgApproved);
		imgPhoto = (ImageView) _view.findViewById(R.id.imgPhoto);
		
		try {
			// A missing key throws JSONException, which is swallowed; the row is returned with
			// whatever was set before the failure.
			JSONObject obj = (JSONObject) data.get(_index);
			
			// 预测人贴图
			if (obj.has("imgPath") && obj.getString("imgPath") != null && !obj.getString("imgPath").equals("")) {
				// A "/" is inserted between the base address and imgPath here, unlike in
				// ForecastAdapter.
				String imageUrl = AppContext.getWebSiteBaseAddress() + "/" + obj.getString("imgPath");
				imgPhoto.setTag(imageUrl);
				Drawable cachedImage = asyncImageLoader.getCache(imageUrl);
				if (cachedImage != null) {
					imgPhoto.setImageDrawable(cachedImage);
				} else {
					imgPhoto.setImageResource(R.drawable.nophoto);
					asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable _imageDrawable, String _imageUrl) {
							// The row may have been recycled for another forecaster since.
							if(_imageDrawable != null && _imageUrl.equals(imgPhoto.getTag())){
								imgPhoto.setImageDrawable(_imageDrawable);
							}
						}
					}, R.drawable.nophoto);
				}
			} else {
				imgPhoto.setTag(null);
				imgPhoto.setImageResource(R.drawable.nophoto);
			}
					
			final String forecasterId = obj.getString("forecaster");
			// The name is passed through AppUtil.getFineText with "匿名" as the fallback argument,
			// and the result is used both for display and for the profile screen.
			final String forecasterName = AppUtil.getFineText(obj.getString("forecasterName"), "匿名");

			final String forecasterCompany = obj.getString("forcecasterCompany");
			
			// The listener is replaced on every bind and captures this record's forecaster id and
			// name, so a recycled row opens the correct profile.
			imgPhoto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// forecaster
					Bundle bundle = new Bundle();
					bundle.putString("ForecasterId", forecasterId);
					bundle.putString("ForecasterName", forecasterName);
					
					// The forecast detail activity from AppContext serves as the intent's context
					// and also displays the new screen.
					Intent intent = new Intent(AppContext.getForecastDetailActivity(), IAInfoActivity.class);
					intent.putExtras(bundle);
					AppContext.getForecastDetailActivity().displayActivity(intent);
				}
			});	
			
			txtCreator.setText(forecasterName);
			txtCorporation.setText(forecasterCompany);
			txtQuarter.setText("预测：" + obj.getString("year"));
			txtStock.setText(obj.getString("stockName") + " (" + obj.getString("stockCode") + ")");
			txtEPS.setText("EPS " + obj.getString("eps"));
			txtPrice.setText("营收 " + AppUtil.getDecimalText(obj.getString("price"), "0"));
			txtForecastReason.setText("理由：" + AppUtil.getFineText(obj.getString("analysis"), "无"));
			txtTime.setText(obj.getString("forecastTime"));
			btnComments.setText(obj.getString("commentNum"));
			btnApproved.setText(obj.getString("approvedNum"));
			
			// Both buttons carry the analysis id as their tag, which lets one shared listener
			// serve every row.
			String commentId = obj.getString("analysisId");
			btnComments.setTag(commentId);
			btnApproved.setTag(commentId);
			
			btnComments.setOnClickListener(onButtonClick);
			btnApproved.setOnClickListener(onButtonClick);
			
			// 评论数或赞成数为空时，隐藏对应的图标
			if (obj.getString("commentNum") == null || obj.getString("commentNum").equals("")) {
				imgComments.setVisibility(View.GONE);
			}
			
			if (obj.getString("approvedNum") == null || obj.getString("approvedNum").equals("")) {
				imgApproved.setVisibility(View.GONE);
			}
		} catch (JSONException e) {

		}
		
		return _view;
	}

	@Override
	public int getCount() {
		// No null check here, unlike ForecastAdapter.getCount.
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			obj = data.get(position);
		} catch (JSONException e) {
			obj = null;
		}

		return obj;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/** ----------------------------------------------------------------------
	 * event
	 */
	private View.OnClickListener onButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The id is copied into a field so that doApprove, which takes no arguments, can read
			// it later.
			currentCommentId = v.getTag().toString();
			
			// The view id tells apart the two buttons that share this listener.
			switch (v.getId()) {
				
				case R.id.btnComments:
					// 未登录提示
					if (AppContext.getCurrentUserId() == null) {
						AppContext.getForecastDetailActivity().toastShortMessage("请先登录");
						AppContext.getMainActivity().showUserLoginFromAG(AppContext.getForecastDetailActivity());
						
						break;
					}
					
					Bundle bundle = new Bundle();					
					bundle.putString("FCId", currentCommentId);
					
					Intent intentFC = new Intent(AppContext.getForecastDetailActivity(), ForecastCommentsListActivity.class);
					intentFC.putExtras(bundle);				
					AppContext.getForecastDetailActivity().displayActivity(intentFC);
					
					break;
					
				case R.id.btnApproved:
					
					// 未登录提示
					if (AppContext.getCurrentUserId() == null) {
						AppContext.getForecastDetailActivity().toastShortMessage("请先登录");
						AppContext.getMainActivity().showUserLoginFromAG(AppContext.getForecastDetailActivity());
						
						break;
					}
					
					// 赞
					BackgroundWorker approveWorker = new BackgroundWorker(doApprove, doApproveComplete);					
					approveWorker.runWorkerAsync(AppContext.getForecastDetailActivity());					
					break;
			}
			
		}
	};
	
	/**
	 * 赞
	 */
	private DoWorkHandler doApprove = new DoWorkHandler() {
		@Override
		public void onDoing() {
			// The result is stored in a field because the completion Handler has no other way to
			// receive it.
			approveResult = ForecastService.forecastApprove(currentCommentId);
		}
	};
	
	/**
	 * 完成赞
	 */
	@SuppressLint("HandlerLeak")
	private Handler doApproveComplete = new Handler() {
		public void handleMessage(Message msg) {
			// Only message code 1 is handled; any other code is ignored.
			switch (msg.what) {
				// 操作成功
				case 1:
					
					// A false result produces no message and no reload.
					if (approveResult) {
						AppContext.getForecastDetailActivity().toastShortMessage("感谢您的参与！");
						
						// 重新加载数据！
						AppContext.getForecastCommentsActivity().loadData();
					}
					break;
			}
		}
	};
}
