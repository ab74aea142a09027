/*
 * Shows a news list in which each row has a bracketed type label before the title, a summary, a
 * formatted creation date and an optional thumbnail. Only entries whose ob_type is 0 are kept,
 * both when the adapter is built and in resetData, which either replaces the list or appends to
 * it. Thumbnails come from AsyncImageLoader: a cached drawable is used at once; otherwise a
 * placeholder is shown and the download callback swaps the image in.
 */
package com.rallaren.wealthmall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.AsyncImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class NewsAdapter extends BaseAdapter {
	
	private Context currentContext = null;
	private AsyncImageLoader asyncImageLoader = null;
	private JSONArray dataList = null;
	/**
	 * When false, every row shows the placeholder and no download starts.
	 */
	private boolean loadImage = false;
	/**
	 * Used only by getItem, which offsets positions by it; getCount and getView use positions
	 * unshifted.
	 */
	private int headerCount = 1;

	public NewsAdapter(Context context,JSONArray newsList,boolean loadImg){
		this.currentContext = context;
		this.loadImage = loadImg;

		// Filtering example: an input of three entries with ob_type 0, 2, 0 gives a two-entry
		// list. A JSONException, such as an entry without ob_type, stops the loop and keeps what
		// was copied up to that point.
		try{
            this.dataList = new JSONArray();
            for(int i=0;i<newsList.length();i++)
                if(newsList.getJSONObject(i).getInt("ob_type") == 0)
                    this.dataList.put(newsList.getJSONObject(i));
        }
        catch(JSONException e){}

		asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		return this.dataList.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject object = null;
		try {
			// With headerCount 1, position 3 returns list index 2, and position 0 asks for index
			// -1, which throws and yields null.
			object = this.dataList.getJSONObject(position - this.headerCount);
		} catch (JSONException e) {
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row tagged "loadmore" is not an item_news view, so it is inflated afresh
		// rather than reused.
		if(convertView == null || (convertView.getTag() != null && convertView.getTag().toString().equals("loadmore")))
	        convertView = ((LayoutInflater) this.currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_news, null);
	     
	    TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
	    TextView txtSummary = (TextView) convertView.findViewById(R.id.txtSummary);
	    TextView txtCreated = (TextView) convertView.findViewById(R.id.txtCreated);
	    final ImageView imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
		
		try{
			JSONObject obj = this.dataList.getJSONObject(position);
			String textType;
            // When present, text_name is bracketed as given; otherwise a text_type of "T001" picks
            // one fixed label and any other value picks the other.
            if(obj.has("text_name"))
                textType = "【" + obj.getString("text_name") + "】";
            else
                textType = obj.getString("text_type").equals("T001") ? "【热点】" : "【舆情】";

			txtTitle.setText(textType + obj.getString("title"));
			txtSummary.setText(obj.getString("summary"));
			// createTime is rendered through AppUtil with the yyyy/MM/dd pattern.
			txtCreated.setText(AppUtil.getDateFormatString(obj.getString("createTime"), "yyyy/MM/dd"));

			// The image is shown only when loading is enabled and imgurl is non-empty; otherwise the
			// placeholder is. The path is appended to the base address with no separator added.
			if (this.loadImage && obj.has("imgurl") && obj.getString("imgurl") != null && !obj.getString("imgurl").equals("")) {
	        	String imageUrl = AppContext.getWebSiteBaseAddress() + obj.getString("imgurl");
	        	// Tagged with the URL that the callback below compares against.
	        	imgPhoto.setTag(imageUrl);
	        	Drawable cachedImage = this.asyncImageLoader.getCache(imageUrl);
	        	if (cachedImage != null)
	        		imgPhoto.setImageDrawable(cachedImage);
				else {
					// The placeholder stays until the download finishes; a null result keeps it, and
					// so does a row rebound to another item meanwhile.
					imgPhoto.setImageResource(R.drawable.nopic);
					this.asyncImageLoader.loadDrawable(imageUrl,
							new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									if (imageDrawable != null && imageUrl.equals(imgPhoto.getTag()))
										imgPhoto.setImageDrawable(imageDrawable);
								}
							}
						, R.drawable.nopic);
	        	}
	        } else {
	        	// Clearing the tag makes any download still pending for this view fail the URL
	        	// check.
	        	imgPhoto.setTag(null);
	        	imgPhoto.setImageResource(R.drawable.nopic);
	        }
		}catch(JSONException e){}
		return convertView;
	}

	public void resetData(JSONArray newDataList,boolean append){
        try {
            if (newDataList != null) {
                // Appended entries pass the same ob_type filter and go after the current ones.
                if (append) {
                    for (int i = 0; i < newDataList.length(); i++)
                        if (newDataList.getJSONObject(i).getInt("ob_type") == 0)
                            this.dataList.put(newDataList.getJSONObject(i));
                }
                else{
                    // Replacing builds a new array, so the caller's array is not held.
                    this.dataList = new JSONArray();
                    for (int i = 0; i < newDataList.length(); i++)
                        if (newDataList.getJSONObject(i).getInt("ob_type") == 0)
                            this.dataList.put(newDataList.getJSONObject(i));
                }
            }
            // Also reached with a null list, so the list refreshes unchanged; a JSONException
            // skips the notify and leaves any entries already appended.
            this.notifyDataSetChanged();
        }
        catch (JSONException e){}
	}
}
