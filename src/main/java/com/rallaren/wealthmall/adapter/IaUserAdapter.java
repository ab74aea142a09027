/*
 * Shows a list of user records as item_industry rows, each with a line of text and a photo.
 * resetDate appends a batch into the held array or replaces it, then refreshes the list. Photos
 * are loaded through a per-adapter AsyncImageLoader: a cached image is shown at once, otherwise a
 * placeholder is shown while a load runs, and the view's tag, holding the URL, decides whether a
 * late result still belongs to that row.
 */
package com.rallaren.wealthmall.adapter;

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
import com.rallaren.wealthmall.util.AsyncImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IA用户数据集合adapter
 *
 */
public class IaUserAdapter extends BaseAdapter {
	

	/** -------------------------------------------------------------------------
	 * 全局变量
	 */
	private Context currentContext;
	
	/**
	 * Backing records; resetDate may grow this array in place or swap it for the caller's array.
	 */
	private JSONArray data;
	
	/**
	 * One loader per adapter, so all rows share its cache.
	 */
	private AsyncImageLoader asyncImageLoader;
	
	/** -------------------------------------------------------------------------
	 * 构造函数
	 */
	public IaUserAdapter(Context _c, JSONArray _IaUserList) {
		
		currentContext = _c;
		data = _IaUserList;
		
		asyncImageLoader = new AsyncImageLoader();		
	}
	
	/** -------------------------------------------------------------------------
	 * 重新设定一个数据集合作为adapter的数据源
	 */
	public void resetDate(JSONArray _items, boolean _isAppend) {
		
		try {
			// A null or empty batch leaves the data unchanged, but the list is still refreshed.
			if (_items != null && _items.length() > 0) {
				if (_isAppend == true) {
					for (int i = 0; i < _items.length(); i += 1) {
						// Appending mutates the held array, which is the same array given to the
						// constructor.
						data.put(_items.getJSONObject(i));
					}
				} else {
					data = _items;
				}
			}
			this.notifyDataSetChanged();
		} catch (Exception e) {

		}
	}
	
	/** -------------------------------------------------------------------------
	 * 设定listview的每一行
	 */
	@Override
	public View getView(int _index, View _view, ViewGroup _p) {
		
		if (_view == null) {
			LayoutInflater vi = (LayoutInflater) currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_view = vi.inflate(R.layout.item_industry, null);
		}

		try {
			// Any exception while filling the row is swallowed and the row is returned as it
			// stands.
			JSONObject objectIaUser = data.getJSONObject(_index);
			
			final ImageView imageView = (ImageView)_view.findViewById(R.id.ItemImage);
			final TextView textView = (TextView)_view.findViewById(R.id.ItemText);
			
			textView.setText(objectIaUser.getString(""));
			
			// 预测人贴图
			if (objectIaUser.has("imgPath") && objectIaUser.getString("imgPath") != null && !objectIaUser.getString("imgPath").equals("")) {
				String imageUrl = AppContext.getWebSiteBaseAddress() + objectIaUser.getString("imgPath");
				// The tag marks which URL this row is waiting for.
				imageView.setTag(imageUrl);
				Drawable cachedImage = asyncImageLoader.getCache(imageUrl);
				if (cachedImage != null) {
					imageView.setImageDrawable(cachedImage);
				} else {
					// The placeholder is shown first so a recycled row does not keep the previous
					// user's photo.
					imageView.setImageResource(R.drawable.nophoto);
					asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable _imageDrawable, String _imageUrl) {
							// Only applies the image if the row still wants this URL; otherwise it
							// has been rebound to another record.
							if (_imageDrawable != null && _imageUrl.equals(imageView.getTag())) {
								imageView.setImageDrawable(_imageDrawable);
							}
						}
					}, R.drawable.nophoto);
				}
			} else {
				// Clearing the tag makes any pending callback for the row's old URL fail its
				// comparison.
				imageView.setTag(null);
				imageView.setImageResource(R.drawable.nophoto);
			}	
		} catch (Exception e) {

		}
		
		return _view;
	}

	@Override
	public int getCount() {
		// A null array counts as an empty list.
		return (data == null) ? 0 : data.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if (data != null) {
			try {
				obj = data.get(position - 1);
			} catch (JSONException e) {
				obj = null;
			}
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id.
		return 0;
	}
}
