/*
 * Shows financial experts as rows with a photo, nickname and company, plus either a subscribe
 * button or an already-subscribed button. A subscribe tap records the expert id in currentIdarray
 * under the next key and runs doSubmit through a BackgroundWorker, which checks the subscription
 * quota and calls the service. doSubmitComplete then keeps the recorded id on success, or removes
 * the most recent one on failure. getView shows the already-subscribed button for any row whose
 * "favorite" count is above zero or whose id is recorded in currentIdarray. As a result, a
 * successful subscription shows at once without reloading the data.
 */
package com.rallaren.wealthmall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AsyncImageLoader;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.PortfolioService;
import com.rallaren.wealthmall.webservice.UserService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 理财师明细适配器
 */
public class ExpertDetailAdapter extends BaseAdapter {

	// region Private Members

	private Context currentContext; // 当前内容信息
	private JSONArray data = null;

	private AsyncImageLoader asyncImageLoader = null; // 异步加载图片
	private Button btnAddFinancial;
	private Button btnAlFinancial;
	private String currentId;
	/**
	 * Id of the expert last tapped; doSubmit reads it once the click handler has returned.
	 */
	private String forecasterId;
	private boolean subscribeResult;
	private String favorite;

	/**
	 * getItem subtracts this from the position, so list position 1 maps to array index 0.
	 */
	private int headerCount = 1;
	/**
	 * Keys run 1..n in the order the ids were added, so key size() always holds the newest id.
	 */
	private Map<Integer, String> currentIdarray = new HashMap<Integer, String>();

	private View.OnClickListener clickListener = new View.OnClickListener() {
		// 事件绑定
		@Override
		public void onClick(View v) {
			JSONObject object = (JSONObject) v.getTag();
			switch (v.getId()) {
			case R.id.btnAddFinancial:
				try {
					// Both fields take the row's id; currentId also decides whether getView
					// inflates a fresh view instead of recycling one.
					currentId = object.getString("id");
					forecasterId = object.getString("id");
					if (currentIdarray != null) {
						// With two ids already recorded, the new id goes under key 3.
						currentIdarray.put(currentIdarray.size() + 1,
								forecasterId);
					} else {
						currentIdarray.put(1, forecasterId);
					}
					BackgroundWorker worker = new BackgroundWorker(doSubmit,
							doSubmitComplete);
					worker.runWorkerAsync(AppContext.getExpertListActivity());
				} catch (JSONException e) {
				}

				break;
			default:
				break;
			}
		}
	};

	// endregion

	public ExpertDetailAdapter(Context context, JSONArray arrayList) {

		currentContext = context;
		data = arrayList;
		asyncImageLoader = new AsyncImageLoader();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) this.currentContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_rightdetail, null);

		} else {
			// getView stores each row's JSON object as the view tag, which is read back here.
			JSONObject boundRow = (JSONObject) convertView.getTag();

			try {
				if (currentId != null && !currentId.isEmpty() && boundRow != null) {
					// A recycled view that last showed the tapped expert is replaced by a freshly
					// inflated one rather than reused.
					if (currentId.equals(boundRow.getString("id"))) {
						LayoutInflater inflater = (LayoutInflater) currentContext
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						convertView = inflater.inflate(
								R.layout.item_rightdetail, null);
					}
				}
			} catch (JSONException e) {
			}

		}

		final ImageView imgPhoto = (ImageView) convertView
				.findViewById(R.id.imgPhoto);
		TextView txtFinancialName = (TextView) convertView
				.findViewById(R.id.txtFinancialName);
		TextView txtCompany = (TextView) convertView
				.findViewById(R.id.txtCompany);
		btnAddFinancial = (Button) convertView
				.findViewById(R.id.btnAddFinancial);
		btnAddFinancial.setOnClickListener(clickListener);

		btnAlFinancial = (Button) convertView
				.findViewById(R.id.btnAlFinancial);
		try {
			JSONObject objExpert = (JSONObject) data.get(position);
			if (objExpert.has("urlpic")
					&& objExpert.getString("urlpic") != null
					&& !objExpert.getString("urlpic").equals("")) {
				// Joined without a separator, so the "urlpic" value must begin with its own slash:
				// base B and /up/x.jpg give B/up/x.jpg.
				final String imageUrl = AppContext.getWebSiteBaseAddress()
						+ objExpert.getString("urlpic");

				imgPhoto.setTag(imageUrl);

				Drawable cachedImage = asyncImageLoader.getCache(imageUrl);
				if (cachedImage != null) {
					imgPhoto.setImageDrawable(cachedImage);

				} else {
					imgPhoto.setImageResource(R.drawable.nophoto);

					asyncImageLoader.loadDrawable(imageUrl,
							new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									// Only applied when the row still shows this URL, since the
									// view may have been recycled during the download.
									if (imageDrawable != null && imageUrl.equals(imgPhoto.getTag())) {

										imgPhoto.setImageDrawable(imageDrawable);
									}
								}
							}, R.drawable.nophoto);
				}
			} else {
				imgPhoto.setTag(null);
				imgPhoto.setImageResource(R.drawable.nophoto);
			}
			txtCompany.setText(objExpert.getString("company"));
			txtFinancialName.setText(objExpert.getString("nickname"));
			convertView.setTag(objExpert);
			btnAddFinancial.setTag(objExpert);
			// A non-empty value must be an integer string; Integer.valueOf throws
			// NumberFormatException for anything else, and the JSONException catch does not handle
			// that.
			favorite = objExpert.getString("favorite");
			if (favorite != null && !favorite.isEmpty()
					&& Integer.valueOf(favorite) > 0) {
				btnAddFinancial.setVisibility(View.GONE);
				btnAlFinancial.setVisibility(View.VISIBLE);
				favorite = null;
			} else {
				btnAlFinancial.setVisibility(View.GONE);
				btnAddFinancial.setVisibility(View.VISIBLE);
			}
			// A locally recorded subscription overrides the server's favorite flag until the data
			// is reloaded.
			if (currentIdarray != null) {
				int len = currentIdarray.size();
				if (len > 0) {
					for (int i = 1; i < len + 1; i++) {
						// The loop leaves currentId set to the value under the highest key, that
						// is, the most recently added id.
						currentId = currentIdarray.get(i);
						if (currentId != null && !currentId.isEmpty()) {
							if (objExpert.getString("id").equals(
									currentId)) {
								btnAddFinancial.setVisibility(View.GONE);
								btnAlFinancial.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
		}
		return convertView;
	}

	public void resetData(JSONArray arrayList, boolean loadMore) {
		try {
			// A null argument changes no data, but the list is still notified.
			if (arrayList != null) {
				int i = 0;
				// loadMore appends to the current rows (10 rows plus 3 gives 13); otherwise a new
				// array holds only the given rows. A non-object element throws partway and skips
				// the notify.
				if (loadMore) {
					for (i = 0; i < arrayList.length(); i++) {
						data.put(arrayList.getJSONObject(i));
					}
				} else {
					data = new JSONArray();
					for (i = 0; i < arrayList.length(); i++) {
						data.put(arrayList.getJSONObject(i));
					}
				}

			}
			notifyDataSetChanged();
		} catch (JSONException e) {
		}
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		try {
			// Position 0 gives index -1, which throws JSONException and so returns null.
			o = data.get(position - headerCount);
		} catch (JSONException e) {
			o = null;
		}

		return o;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Set to "notAllow" when the quota check fails, which picks the limit message in
	 * doSubmitComplete.
	 */
	private String allowFalg = "allow";

	private DoWorkHandler doSubmit = new DoWorkHandler() {

		@Override
		public void onDoing() {
			if (forecasterId != null) {
				// The service is called only if the quota query for the current user's "subscribe"
				// type returns true.
				if (UserService.querySubscribeNum(AppContext
						.getCurrentUserId(), "subscribe")) {
					subscribeResult = PortfolioService
							.doFinanciaAttention(forecasterId);
				} else {
					subscribeResult = false;
					allowFalg = "notAllow";
				}

			}
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler doSubmitComplete = new Handler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			case 1:
				if (subscribeResult) {
					Toast.makeText(AppContext.getExpertListActivity(), "订阅成功", Toast.LENGTH_SHORT)
							.show();
					if (AppContext.getExpertCommentsListActivity() != null)
						AppContext.getExpertCommentsListActivity()
								.referchLoadFinanData();
					// Rebinding the rows shows the already-subscribed button for the ids recorded
					// in currentIdarray.
					notifyDataSetChanged();
				} else {
					// The id recorded on the click is dropped, so the row shows "订阅" again.
					currentIdarray.remove(currentIdarray.size());
					if ("notAllow".equals(allowFalg)) {
						Toast.makeText(AppContext.getExpertListActivity(),
								"订阅失败，每位用户最多只能订阅五位理财师!",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AppContext.getExpertListActivity(),
								"资料提交失败，请稍后再试!", Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case 2:
				// An error also drops the newest recorded id, so that row shows the subscribe
				// button again.
				currentIdarray.remove(currentIdarray.size());
				Toast.makeText(AppContext.getExpertListActivity(), "提交数据时发生错误!",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

}
