/*
 * Binds a JSONArray of finance sets to list rows, one JSONObject per row, and opens other screens
 * when a row's buttons are tapped. The flags and strings given to the constructor are fixed for
 * the adapter's life and decide the row layout, which return field is shown and how it is
 * labelled. resetData swaps or extends the array, and getView reads it by position on each redraw.
 * Click listeners find their row's JSONObject through the view tag that getView sets. Images come
 * from a shared AsyncImageLoader cache.
 */
package com.rallaren.wealthmall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.control.CircularImage;
import com.rallaren.wealthmall.financeset.FinanceSetManageActivity;
import com.rallaren.wealthmall.forecast.IAInfoActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.AsyncImageLoader;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class FinanceSetAdapter extends BaseAdapter {

	private Context currentContext;
	/**
	 * When true, rows use the item_financeset4 layout, show an edit button instead of the creator
	 * text, and always show the total returnRate.
	 */
	private boolean requiredLogin=false;
	private boolean createBySelf=false;
	private JSONArray data;
	private String currentSortType;
	/**
	 * Offset that getItem subtracts from list positions. getView and getItemHistory do not use it.
	 */
	private int headerCount=1;
	/**
	 * List mode string compared against "Earnings", "Mine", "Mine2", "New" and "hidesortnumber" to
	 * pick the layout, the hosting activity and which views are hidden.
	 */
	private String currentListType; 
	private AsyncImageLoader asyncImageLoader;
	
	public FinanceSetAdapter(Context context,JSONArray arrayFinanceSet,boolean rLogin,boolean cBySelf,String currentSort,String currentLT){
		currentContext=context;
		requiredLogin=rLogin;
		createBySelf=cBySelf;
		currentListType=currentLT;
		data=arrayFinanceSet;
		currentSortType=currentSort;
		asyncImageLoader = new AsyncImageLoader();
	}
	
	/**
	 * With append true, each new object is put onto the array already held, which is the caller's
	 * array if it came from the constructor. With append false, the held array is replaced. A null
	 * or empty list leaves data unchanged, but notifyDataSetChanged still runs. A JSONException
	 * part-way through an append keeps the items already added and skips the notify.
	 */
	public void resetData(JSONArray newDataList,boolean append){
		try{
			if(newDataList!=null && newDataList.length()>0){
				if(append){
					for(int i=0;i<newDataList.length();i++){
						data.put(newDataList.getJSONObject(i));
					}
				}else{
					data=newDataList;
				}
			}
			notifyDataSetChanged();
		}catch(JSONException ex){
			
		}
	}
	
	/**
	 * Shared by every row image. It reads the row's JSONObject from the view tag and opens
	 * IAInfoActivity for that set's creator ("creatId", "creator"), launched through the more-list
	 * activity held in AppContext.
	 */
	private View.OnClickListener onButtonImageClick = new View.OnClickListener() {
		public void onClick(View v) {
			try{
				CircularImage btnImageCurrent = (CircularImage) v;
				JSONObject currentData = (JSONObject)btnImageCurrent.getTag();
				switch (v.getId()) {
				case R.id.ItemImage:
					Bundle bundle = new Bundle();
					bundle.putString("ForecasterId", currentData.getString("creatId"));
					bundle.putString("ForecasterName", currentData.getString("creator"));
					Intent intent;
					intent =new Intent(AppContext.getMoreFinanceSetListActivity(), IAInfoActivity.class);
					intent.putExtras(bundle);
					AppContext.getMoreFinanceSetListActivity().displayActivity(intent);
					break;
				}
			}catch(JSONException ex){
				
			}
		}
	};

	/**
	 * Handles the edit button on self-created rows. It passes the set's id and name to
	 * FinanceSetManageActivity. When the list type is "Mine", both the Intent's context and the
	 * launcher are the main activity; otherwise both are the created-list activity.
	 */
	private View.OnClickListener onButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			try{
				Button btnCurrent = (Button) v;
				JSONObject objFinanceSet=(JSONObject)btnCurrent.getTag();
				Intent intent;
				Bundle bundle;
				switch (v.getId()) {
				case R.id.btnEdit:
					intent = new Intent(currentListType.equals("Mine") ?AppContext.getMainActivity():AppContext.getCreatedFinanceSetListActivity(),FinanceSetManageActivity.class);
					bundle = new Bundle();
					bundle.putString("FSId",objFinanceSet.getString("id"));
					bundle.putString("FSName", objFinanceSet.getString("name"));
					intent.putExtras(bundle);
					if(currentListType.equals("Mine")){
						AppContext.getMainActivity().displayActivity(intent);
					}else{
						AppContext.getCreatedFinanceSetListActivity().displayActivity(intent);
					}
					break;
				}
			}catch(JSONException ex){
				
			}
		}
	};


	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		// The layout is chosen only when a new view is inflated, and createBySelf takes precedence
		// over "Earnings". Recycled views keep their layout, which stays correct because these
		// fields never change after construction.
		if(vi==null){
			LayoutInflater inflater = (LayoutInflater)currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int layoutResourceId=R.layout.item_financeset3;
			if(currentListType.equals("Earnings")){
				layoutResourceId=R.layout.item_financeset5;
			}
			if(createBySelf){
				layoutResourceId=R.layout.item_financeset4;
			}
			vi=inflater.inflate(layoutResourceId,null);
		}
		try{
			final JSONObject objFinanceSet = (JSONObject)data.get(position);
			TextView txtSetName=(TextView)vi.findViewById(R.id.txtSetName);
			TextView txtWeekSetProfit=(TextView)vi.findViewById(R.id.txtWeekSetProfit);
			TextView txtMonthSetProfit=(TextView)vi.findViewById(R.id.txtMonthSetProfit);
			TextView txtCreator=(TextView)vi.findViewById(R.id.txtCreator);
			if(createBySelf){
				Button btnEdit= (Button)vi.findViewById(R.id.btnEdit);
				btnEdit.setOnClickListener(onButtonClick);
				btnEdit.setVisibility(View.VISIBLE);
				btnEdit.setTag(objFinanceSet);
				txtCreator.setVisibility(TextView.GONE);
			}
			final CircularImage btnImage=(CircularImage)vi.findViewById(R.id.ItemImage);
			// The row's JSONObject is stored on the image so the click listener and the load
			// callback below can identify the row.
			btnImage.setTag(objFinanceSet);
			if(objFinanceSet.has("creatorImg") && objFinanceSet.getString("creatorImg")!=null && !objFinanceSet.getString("creatorImg").equals("")){
				String imageUrl=AppContext.getWebSiteBaseAddress()+"/"+objFinanceSet.getString("creatorImg");
				Drawable cachedImage = asyncImageLoader.getCache(imageUrl);
				if (cachedImage != null)
					btnImage.setImageDrawable(cachedImage);
		    	else {
		    		btnImage.setImageResource(R.drawable.nophoto);
					  asyncImageLoader.loadDrawable(imageUrl,new AsyncImageLoader.ImageCallback() {
		    	        public void imageLoaded(Drawable imageDrawable,String imageUrl) {
		    	          // A recycled view may have been rebound to another row before the
		    	          // download finishes. The identity check (==) applies the image only if
		    	          // the view still holds the same JSONObject.
		    	          if (imageDrawable != null && btnImage.getTag() == objFinanceSet) {
		    	        	  btnImage.setImageDrawable(imageDrawable);
		    	          }
		    	        }
		    	      },R.drawable.nophoto);
		    	 }
			}else{
				btnImage.setImageResource(R.drawable.nophoto);
			}
			btnImage.setOnClickListener(onButtonImageClick);
			if(currentListType.equals("hidesortnumber") || currentListType.equals("Mine2")){
				btnImage.setVisibility(View.GONE);
			}
			String setId=objFinanceSet.getString("id");
			String setName=objFinanceSet.getString("name");
			// A name longer than 12 characters is cut to its first 12 and gets "…" appended. For
			// example, a 15-character name becomes 13 characters.
			if(setName.length()>12){
				setName=setName.subSequence(0,12).toString()+"…";
			}
			txtSetName.setText(setName);
			// Picks the main return value and its period label. createBySelf or a null sort uses
			// returnRate, as do "all" and "time"; "day", "month" and "year" use their own fields.
			// Any other sort value, such as "attention", leaves 0.0 and the default label "日".
			double currentProfit=0.0f;
			String currentProfitString="日";
			if(createBySelf){
				currentProfit=AppUtil.getDecimalValue(objFinanceSet.getString("returnRate"));
				currentProfitString="总";
			}else if(currentSortType==null){
				currentProfit=AppUtil.getDecimalValue(objFinanceSet.getString("returnRate"));
				currentProfitString="总";
			}else if(currentSortType.equals("day")){
				currentProfit=AppUtil.getDecimalValue(objFinanceSet.getString("dayReturn"));
				currentProfitString="日";
			}else if(currentSortType.equals("month")){
				currentProfit=AppUtil.getDecimalValue(objFinanceSet.getString("monthReturn"));
				currentProfitString="月";
			}else if(currentSortType.equals("year")){
				currentProfit=AppUtil.getDecimalValue(objFinanceSet.getString("yearReturn"));
				currentProfitString="年";
			}else if(currentSortType.equals("all")){
				currentProfit=AppUtil.getDecimalValue(objFinanceSet.getString("returnRate"));
				currentProfitString="总";
			}else if(currentSortType.equals("time")){
				currentProfit=AppUtil.getDecimalValue(objFinanceSet.getString("returnRate"));
				currentProfitString="总";
			}
			// In attention sort the main text shows the "attention" count followed by "人" instead
			// of a percentage. Otherwise the value is drawn with the digit.ttf asset font at 24
			// and coloured by sign: one colour for positive, one for negative, grey for zero.
			if(currentSortType!=null && currentSortType.equals("attention")){
				txtMonthSetProfit.setText(AppUtil.getFineText(objFinanceSet.getString("attention"))+"人");
				txtMonthSetProfit.setTextColor(0xff0086da);
			}else{
				Typeface typeFace=Typeface.createFromAsset(currentContext.getAssets(), "digit.ttf");
				txtMonthSetProfit.setTypeface(typeFace);
				float fontSize=24f;
				txtMonthSetProfit.setTextSize(fontSize);
				txtMonthSetProfit.setText(AppUtil.getDecimalPercentText(currentProfit));
				if(currentProfit>0){
					txtMonthSetProfit.setTextColor(0xfff51700);
				}else if(currentProfit<0){
					txtMonthSetProfit.setTextColor(0xff13cb00);
				}else{
					txtMonthSetProfit.setTextColor(0xff7c7c7c);
				}
			}
			// Self-created layouts are not given a description. "New" lists show the creation date
			// reformatted from "yyyy-MM-dd HH:mm:ss" to "yyyy/MM/dd".
			if(!createBySelf){
				TextView txtDescription=(TextView)vi.findViewById(R.id.txtDescription);
				if(currentListType.equals("New")){
					String createDate=objFinanceSet.getString("creatDate");
					Date dtCreateDate=AppUtil.getDateFromString(createDate, "yyyy-MM-dd HH:mm:ss");
					txtDescription.setText(AppUtil.getDateFormatString(dtCreateDate, "yyyy/MM/dd"));
					Typeface typeFace=Typeface.createFromAsset(currentContext.getAssets(), "digit.ttf");
					txtDescription.setTypeface(typeFace);
					txtDescription.setTextSize(18f);
				}else if(currentSortType!=null && currentSortType.equals("attention")){
					txtDescription.setText("已关注");
				}else{
					txtDescription.setText(currentProfitString+"收益");
				}
			}
			// The creator line is "company - creator" when a company is given, and just the
			// creator otherwise.
			String creatorInfo=AppUtil.getFineText(objFinanceSet.getString("creatorCompany"), "");
			if(creatorInfo.equals("")){
			}else {
				creatorInfo += " - ";
			}
			creatorInfo+=AppUtil.getFineText(objFinanceSet.getString("creator"));
			txtCreator.setText(creatorInfo);
			double currentProfit2=0.0f;
			String currentProfitString2="日";
			// The secondary figure is returnRate labelled "总" only when there is no sort type;
			// every sort type, including "attention", shows weekReturn labelled "周".
			if(currentSortType==null){
				currentProfit2=AppUtil.getDecimalValue(objFinanceSet.getString("returnRate"));
				currentProfitString2="总";
			}else{
				currentProfit2=AppUtil.getDecimalValue(objFinanceSet.getString("weekReturn"));
				currentProfitString2="周";
			}
			txtWeekSetProfit.setText(AppUtil.getDecimalPercentText(currentProfit2)+" (" + currentProfitString2+ ")");
			if(currentProfit2>0){
				txtWeekSetProfit.setTextColor(0xfff20000);
			}else if(currentProfit2<0){
				txtWeekSetProfit.setTextColor(0xff14d600);
			}else{
				txtWeekSetProfit.setTextColor(0xff7c7c7c);
			}
			// The row view is tagged with the set id. If any getString above throws, binding stops
			// early and the view keeps what the earlier steps, or a previous binding of a recycled
			// view, left in it.
			vi.setTag(setId);
		}catch(JSONException ex){
			
		}
		return vi;
	}

	@Override
	public int getCount() {
		return data==null?0:data.length();
	}

	// list positions include the header rows
	@Override
	public Object getItem(int position) {
		if(data!=null){
			try{
				return data.get(position-headerCount);
			}catch(JSONException ex){
				
			}
		}
		return null;
	}

	/**
	 * Reads the array at the raw position, without the header offset used by getItem. So for
	 * position 1, getItem returns element 0 and this returns element 1.
	 */
	public Object getItemHistory(int position) {
		if(data!=null){
			try{
				return data.get(position);
			}catch(JSONException ex){
				
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
