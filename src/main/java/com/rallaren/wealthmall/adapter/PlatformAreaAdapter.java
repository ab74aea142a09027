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

/**
 * 网上路演适配器
 */
@SuppressLint("InflateParams")
public class PlatformAreaAdapter extends BaseAdapter {

	private Context currentContext;

	private JSONArray dataList;

	private AsyncImageLoader asyncImageLoader;
	private boolean loadImage = false;
	private int headerCount = 1;

	/* 通过构造函数传递相关参数 */
	public PlatformAreaAdapter(Context context, JSONArray newsList,
			boolean bLoadImage) {
		currentContext = context;
		loadImage = bLoadImage;
		dataList = newsList;
		asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() // 获取列表长度
	{
		return dataList.length();
	}

	@Override
	public Object getItem(int position) // 获取数据列表中指定位置的数据
	{
		JSONObject object = null;
		try {
			object = dataList.getJSONObject(position - headerCount);
		} catch (JSONException e) {
		}
		return object;
	}

	@Override
	public long getItemId(int position) // 获取数据项Id
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) // 获取Item实例
	{
		// A recycled row tagged "loadmore" does not have the item_platformarea layout, so it is
		// inflated afresh instead of reused. The child lookups below need that layout.
		if (convertView == null
				|| (convertView.getTag() != null && convertView.getTag()
						.toString().equals("loadmore"))) {
			LayoutInflater layoutInflater = (LayoutInflater) currentContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.item_platformarea,
					null);
		}

		TextView txtTitle = (TextView) convertView
				.findViewById(R.id.txtTitle);
		TextView txtCreated = (TextView) convertView
				.findViewById(R.id.txtCreated);
		final ImageView imgPhoto = (ImageView) convertView
				.findViewById(R.id.imgPhoto);

		// A missing field ends binding at that point. Fields already set keep their new values,
		// and the rest keep what the recycled row showed.
		try {
			JSONObject obj = dataList.getJSONObject(position);
			String title = obj.getString("title");
			String createTime = obj.getString("createTime");
			txtTitle.setText(title);
			txtCreated.setText(AppUtil.getDateFormatString(createTime,
					"yyyy/MM/dd"));
			if (loadImage && obj.has("imgurl")) {
				String url = obj.getString("imgurl");
				// Image paths are relative to the site base address. An empty path shows the
				// placeholder; if the path is absent, the ImageView is left untouched.
				if (url != null && !url.equals("")) {
					url = AppContext.getWebSiteBaseAddress() + url;
					imgPhoto.setTag(url);
					Drawable cachedImage = asyncImageLoader.getCache(url);
					if (cachedImage != null) {
						imgPhoto.setImageDrawable(cachedImage);
					} else {
						// The placeholder goes in first so a recycled row does not keep another
						// item's picture while the download runs.
						imgPhoto.setImageResource(R.drawable.nopic);
						asyncImageLoader.loadDrawable(url,
								new AsyncImageLoader.ImageCallback() {
									public void imageLoaded(
											Drawable imageDrawable,
											String imageUrl) {
										// A null result, or a row rebound to another picture since,
										// leaves the row as it is.
										if (imageDrawable != null && imageUrl.equals(imgPhoto.getTag())) {
											imgPhoto.setImageDrawable(imageDrawable);
										}
									}
								}, R.drawable.nopic);
					}
				} else {
					imgPhoto.setTag(null);
					imgPhoto.setImageResource(R.drawable.nopic);
				}
			}
		} catch (JSONException e) {
		}
		return convertView;
	}

	/**
	 * When appending, only entries whose ob_type is 0 are added to the current array. Otherwise
	 * the array is replaced by an unfiltered copy. A null list only refreshes. An entry without
	 * ob_type throws, which stops the loop, keeps the entries added so far and skips the refresh.
	 */
	public void resetData(JSONArray newDataList, boolean append) {

		try {
			if (newDataList != null) {
				if (append) {
					for (int i = 0; i < newDataList.length(); i++) {
						if (newDataList.getJSONObject(i).getInt("ob_type") == 0) {
							dataList.put(newDataList.getJSONObject(i));
						}
					}
				} else {
					dataList = new JSONArray();
					for (int i = 0; i < newDataList.length(); i++) {
						dataList.put(newDataList.getJSONObject(i));
					}
				}
			}
			notifyDataSetChanged();
		} catch (JSONException e) {
		}
	}
}
