/*
 * Fills a list of experts, where each row shows a round photo, a name and an id taken from a JSON
 * array. Photos come from an AsyncImageLoader cache or are fetched under the site base address. A
 * placeholder shows until the fetch completes. resetData either appends to the held array or
 * rebuilds it from the given one, and then redraws the list.
 */
package com.rallaren.wealthmall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.control.CircularImage;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AsyncImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertAdapter extends BaseAdapter {
	private Context currentContext;
	private AsyncImageLoader asyncImageLoader;

	private JSONArray data;

	public ExpertAdapter(Context context, JSONArray array) {
		currentContext = context;
		data = array;
		asyncImageLoader = new AsyncImageLoader();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) currentContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_ialist, null);
		}
		final TextView text = (TextView) v.findViewById(R.id.ItemText);
		final TextView expertId = (TextView) v.findViewById(R.id.ExpretId);
		final CircularImage imgPhoto = (CircularImage) v
				.findViewById(R.id.ItemImage);
		try {
			JSONObject expert = (JSONObject) data.get(position);

			// A photo is loaded only when "urlpic" is present and not empty. Its URL is the site
			// base address, a slash, then that value.
			if (expert.has("urlpic") && expert.getString("urlpic") != null
					&& !expert.getString("urlpic").equals("")) {
				String url = AppContext.getWebSiteBaseAddress() + "/"
						+ expert.getString("urlpic");

				// The URL is stored as the view's tag. When a recycled view has moved on to
				// another expert, the late callback finds the tag no longer matches and does not
				// set the photo.
				imgPhoto.setTag(url);
				Drawable cachedImage = asyncImageLoader.getCache(url);

				if (cachedImage != null) {
					imgPhoto.setImageDrawable(cachedImage);
				} else {
					imgPhoto.setImageResource(R.drawable.nophoto);

					asyncImageLoader.loadDrawable(url,
							new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									if (imageDrawable != null && imageUrl.equals(imgPhoto.getTag())) {
										imgPhoto.setImageDrawable(imageDrawable);
									}
								}
							}, R.drawable.nophoto);
				}
			} else {
				// Clearing the tag stops any earlier fetch for a recycled view from setting a
				// photo on this row.
				imgPhoto.setTag(null);
				imgPhoto.setImageResource(R.drawable.nophoto);
			}

			text.setText(expert.getString("name"));
			expertId.setText(expert.getString("id"));
		} catch (JSONException e) {
		}
		return v;
	}

	public void resetData(JSONArray array, boolean isLoadMore) {
		try {
			if (array != null) {
				if (isLoadMore) {
					for (int i = 0; i < array.length(); i++) {
						this.data.put(array.getJSONObject(i));
					}
				} else {
					// A fresh array is built and the new objects are copied into it, so the
					// caller's array is never held or changed here. A null array leaves the rows
					// as they are but still redraws.
					data = new JSONArray();

					for (int i = 0; i < array.length(); i++) {
						this.data.put(array.getJSONObject(i));
					}
				}
			}

			this.notifyDataSetChanged();
		} catch (JSONException e) {
		}
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;

		try {
			obj = data.get(position);
		} catch (JSONException e) {
		}

		return obj;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return data.length();
	}
}
