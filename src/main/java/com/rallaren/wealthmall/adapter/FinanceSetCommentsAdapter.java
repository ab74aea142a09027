/*
 * Shows a JSONArray of comments as rows with an author, a time, the text and an optional photo
 * loaded asynchronously. The JSON key that holds the photo path is set at construction
 * ("adviserImg" unless another is given). resetData replaces the array and redraws, and getView
 * reads each object by position.
 */
package com.rallaren.wealthmall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.AsyncImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinanceSetCommentsAdapter extends BaseAdapter {
	
	private Context currentContext;
	private JSONArray data;
	private String photoFieldName="adviserImg";
	private String currentCommentId;
	private AsyncImageLoader asyncImageLoader;
	
	public FinanceSetCommentsAdapter(Context context,JSONArray dataList){
		this(context,dataList,null);
	}
	
	/**
	 * A null photoField keeps the default "adviserImg" key, which is how the two-argument
	 * constructor behaves.
	 */
	public FinanceSetCommentsAdapter(Context context,JSONArray dataList,String photoField){
		currentContext=context;
		if(photoField!=null){
			photoFieldName=photoField;
		}
		data=dataList;
		asyncImageLoader = new AsyncImageLoader();
	}

	public void resetData(JSONArray array){
		data=array;
		this.notifyDataSetChanged();
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		if(vi==null){
			LayoutInflater inflater = (LayoutInflater)currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi=inflater.inflate(R.layout.item_comment,null);
		}
		TextView txtCreator=(TextView)vi.findViewById(R.id.txtCreator);
		TextView txtTime=(TextView)vi.findViewById(R.id.txtTime);
		TextView txtContent=(TextView)vi.findViewById(R.id.txtContent);
		final ImageView imgPhoto=(ImageView)vi.findViewById(R.id.imgPhoto);
		try{
			JSONObject objComment = (JSONObject)data.get(position);
			// The image is loaded only when the photo key is present and non-empty. Otherwise
			// imgPhoto shows the placeholder.
			if(objComment.has(photoFieldName) && objComment.getString(photoFieldName)!=null && !objComment.getString(photoFieldName).equals("")){
				final String imageUrl=AppContext.getWebSiteBaseAddress()+"/"+objComment.getString(photoFieldName);
				// The URL is stored as the view's tag so a late download callback can check that
				// this view still shows the same comment.
				imgPhoto.setTag(imageUrl);
				Drawable cachedImage = asyncImageLoader.getCache(imageUrl);
				if (cachedImage != null)
					imgPhoto.setImageDrawable(cachedImage);
				else {
					 imgPhoto.setImageResource(R.drawable.nopic);
				    asyncImageLoader.loadDrawable(imageUrl,new AsyncImageLoader.ImageCallback() {
				        public void imageLoaded(Drawable imageDrawable,String imageUrl) {
				          // Compares the loaded URL with the current tag using equals. A recycled
				          // view that now shows another photo, or none (tag null), is left
				          // unchanged.
				          if (imageDrawable != null && imageUrl.equals(imgPhoto.getTag())) {
				        	  imgPhoto.setImageDrawable(imageDrawable);
				          }
				        }
				      },R.drawable.nopic);
				}
			}else{
				// Clearing the tag stops a pending load from an earlier binding of this recycled
				// view from replacing the placeholder.
				imgPhoto.setTag(null);
				imgPhoto.setImageResource(R.drawable.nopic);
			}
			// "gustName" is passed to AppUtil.getFineText with "匿名" as its fallback value.
			// "askTime" is reformatted to "yyyy/MM/dd HH:mm" for display.
			String creator=AppUtil.getFineText(objComment.getString("gustName"), "匿名");
			String content=objComment.getString("question");
			String time=objComment.getString("askTime");
			txtCreator.setText(creator);
			txtTime.setText(AppUtil.getDateFormatString(time,"yyyy/MM/dd HH:mm"));
			txtContent.setText(content);
		}catch(JSONException ex){
			
		}
		return vi;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		try{
			return data.get(position);
		}catch(JSONException ex){
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private View.OnClickListener onButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			Button btnCurrent = (Button) v;
			currentCommentId = btnCurrent.getTag().toString();
			switch (v.getId()) {
			default:
				break;
			}
		}
	};

}
