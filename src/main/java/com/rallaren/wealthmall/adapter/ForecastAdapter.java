/*
 * Binds a JSONArray of forecast records to list rows, using one of two row layouts chosen by the
 * list type given to the constructor. For "hycx" a row shows the stock name and code plus three
 * figures, each colored by its sign. For other types a row shows the stock, report period, EPS and
 * price, and for "tgyc" also the forecaster's name and photo. resetData replaces or appends
 * records and refreshes the list. Photos come from a single AsyncImageLoader; each image view's
 * tag holds the URL it is waiting for, so a late callback for a recycled row is ignored.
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
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.AsyncImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业绩预披露数据集合adapter
 *
 */
public class ForecastAdapter extends BaseAdapter {
	
	/** -------------------------------------------------------------------------
	 * 全局变量
	 */
	private Context currentContext;
	
	/**
	 * Backing records for the rows; resetData either appends into this same array in place or
	 * swaps in the caller's array.
	 */
	private JSONArray data;
	/**
	 * Compared against "hycx", "tgyc" and "hotf" in getView to pick the layout and which fields
	 * are filled.
	 */
	private String currentListType;		// 目前显示的listview是哪一个
	private String currentSortType;		// 是顺向还是逆向
	
	/**
	 * One loader per adapter, so its cache is shared by every row of this list.
	 */
	private AsyncImageLoader asyncImageLoader;
	
	/** -------------------------------------------------------------------------
	 * 构造函数
	 */
	public ForecastAdapter(Context _c, JSONArray _forecastList, String _sortType, String _listType) {
		
		currentContext = _c;
		currentListType = _listType;
		data = _forecastList;
		currentSortType = _sortType;
		
		asyncImageLoader = new AsyncImageLoader();		
	}
	
	/** -------------------------------------------------------------------------
	 * 重新设定一个数据集合作为adapter的数据源
	 */
	public void resetData(JSONArray _items, boolean _isAppend) {
		try {
			// A null or empty batch leaves the data untouched, but notifyDataSetChanged below
			// still runs.
			if (_items != null && _items.length() > 0) {
				if (_isAppend == true) {
					for (int i = 0; i < _items.length(); i += 1) {
						// Appending mutates the array already held, which is also the array the
						// caller passed in; 20 rows plus a batch of 10 gives getCount 30.
						data.put(_items.getJSONObject(i));
					}
				} else {
					// Replacing keeps a reference to the caller's array rather than a copy.
					data = _items;
				}
			}
			this.notifyDataSetChanged();
		} catch (JSONException e) {

		}
	}
	
	/** -------------------------------------------------------------------------
	 * 设定listview的每一行
	 */
	@Override
	public View getView(int _index, View _view, ViewGroup _p) {
		
		// The layout is chosen only when a new row is inflated; a recycled row keeps its layout,
		// which works because currentListType is never reassigned after construction.
		if (_view == null) {
			LayoutInflater vi = (LayoutInflater) currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int itemlayoutid = R.layout.item_forecast;
			if (!currentListType.equals("hycx")) {
				itemlayoutid = R.layout.item_forecast;
			} else {
				try {
					itemlayoutid = R.layout.item_forecastquery;
				} catch (Exception ex) {
					return _view;
				}
			}
			// Inflated with a null parent.
			_view = vi.inflate(itemlayoutid, null);
		}

		try {
			// A missing key throws JSONException, which is swallowed, so the row is returned only
			// partly filled and may still show values from the record it was last bound to.
			JSONObject obj = (JSONObject) data.get(_index);
			TextView forecastNameText, txtName, txtCode, txtQ, txtEps, txtTradeIncome;
			ImageView imgPhoto;

			// 标题
			txtName = (TextView) _view.findViewById(R.id.txtName);
			txtCode = (TextView) _view.findViewById(R.id.txtCode);
			
			if (!currentListType.equals("hycx")) {
				forecastNameText = (TextView) _view.findViewById(R.id.txtForecastName);
				txtQ = (TextView) _view.findViewById(R.id.txtQ);
				txtEps = (TextView) _view.findViewById(R.id.txtEps);
				txtTradeIncome = (TextView) _view.findViewById(R.id.txtTradeIncome);
				imgPhoto = (ImageView) _view.findViewById(R.id.imgPhoto);
				
				// The name and photo views exist in every non-"hycx" row but are visible only for
				// "tgyc"; they are still filled for the other types.
				forecastNameText.setVisibility(currentListType.equals("tgyc") ? View.VISIBLE : View.GONE);
				imgPhoto.setVisibility(currentListType.equals("tgyc") ? View.VISIBLE : View.GONE);
				
				// 预测人名字
				forecastNameText.setText(obj.getString("forecasterName"));
	
				// 预测人贴图
				if (obj.has("imgPath") && obj.getString("imgPath") != null && !obj.getString("imgPath").equals("")) {
					String imageUrl = AppContext.getWebSiteBaseAddress() + obj.getString("imgPath");
					// The tag records which URL this row currently wants; the load callback below
					// compares against it.
					imgPhoto.setTag(imageUrl);
					Drawable cachedImage = asyncImageLoader.getCache(imageUrl);
					if (cachedImage != null) {
						imgPhoto.setImageDrawable(cachedImage);
					} else {
						// The placeholder goes in before the load starts so a recycled row does
						// not keep showing the previous forecaster's photo.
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
					// Clearing the tag makes any pending callback for this row's old URL fail its
					// comparison.
					imgPhoto.setTag(null);
					imgPhoto.setImageResource(R.drawable.nophoto);
				}
				
				// 股票名字，代码
				txtName.setText(obj.getString("stockName"));
				txtCode.setText(obj.getString("stockCode"));
				
				// 报告期，收益，营收
				if (currentListType.equals("hotf")) {
					// "hotf" shows only the year; other types append "Q" and the quarter, so
					// quarter "3" shows as the year followed by "Q3".
					txtQ.setText(obj.getString("year"));
				} else {
					txtQ.setText(obj.getString("year") + "Q" + obj.getString("quarter"));
				}
				// EPS is formatted with the pattern "0.00" and price with "0".
				txtEps.setText(AppUtil.getDecimalText(obj.getString("eps"), "0.00"));
				txtTradeIncome.setText(AppUtil.getDecimalText(obj.getString("price"), "0"));
				
			} else {
				// 平台预测综均		
				TextView txtAmplitude, txtInvestForecastAvg, txtPlatForecastAvg;
				txtAmplitude = (TextView)_view.findViewById(R.id.txtAmplitude);
				txtInvestForecastAvg = (TextView)_view.findViewById(R.id.txtInvestForecastAvg);
				txtPlatForecastAvg = (TextView)_view.findViewById(R.id.txtPlatForecastAvg);
				
				// 股票名字，代码
				txtName.setText(obj.getString("stockName"));
				txtCode.setText(obj.getString("stockCode"));
				
				// 预测数字
				double dtAmplitude = AppUtil.getDecimalValue(obj.getString("amplitude"));
				double dtInvestForecastAvg = AppUtil.getDecimalValue(obj.getString("investForecastAvg"));		
				double dtPlatForecastAvg = AppUtil.getDecimalValue(obj.getString("platForecastAvg"));	
				
				// Each of the three values is colored by sign: one color above zero, another
				// below, a third at exactly zero.
				txtAmplitude.setText(AppUtil.getDecimalPercentText(dtAmplitude));
				txtInvestForecastAvg.setText(AppUtil.getDecimalText(dtInvestForecastAvg, "0.00"));
				txtPlatForecastAvg.setText(AppUtil.getDecimalText(dtPlatForecastAvg, "0.00"));
				
				// 文字颜色
				if(dtAmplitude > 0)
					txtAmplitude.setTextColor(0xFFF51700);
				else if(dtAmplitude < 0)
					txtAmplitude.setTextColor(0xFF13CB00);
				else
					txtAmplitude.setTextColor(0xFF7C7C7C);
				
				if(dtInvestForecastAvg > 0)
					txtInvestForecastAvg.setTextColor(0xFFF51700);
				else if(dtInvestForecastAvg < 0)
					txtInvestForecastAvg.setTextColor(0xFF13CB00);
				else
					txtInvestForecastAvg.setTextColor(0xFF7C7C7C);
				
				if(dtPlatForecastAvg > 0)
					txtPlatForecastAvg.setTextColor(0xFFF51700);
				else if(dtPlatForecastAvg < 0)
					txtPlatForecastAvg.setTextColor(0xFF13CB00);
				else
					txtPlatForecastAvg.setTextColor(0xFF7C7C7C);
			}
		} catch (JSONException e) {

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

	/**
	 * Reads the record at the exact index given; an out-of-range index makes JSONArray.get throw,
	 * which is turned into null.
	 */
	public Object getItemLocate(int position) {
		Object obj = null;
		if (data != null) {
			try {
				obj = data.get(position);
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
