/*
 * Fills a category side list. The first two rows are fixed labels, "all" and one more, and the
 * rows after them show the names from the JSON array. Row positions are offset by two from the
 * array, so position 3 shows the entry at index 1. resetData replaces the array and redraws.
 */
package com.rallaren.wealthmall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallaren.wealthmall.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertCategoryAdapter extends BaseAdapter {
	private Context currentContext;
	private JSONArray dataList;

	public ExpertCategoryAdapter(Context context, JSONArray data) {
		currentContext = context;
		dataList = data;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) currentContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_leftcategory, null);
		}
		TextView itemExpertCategory = (TextView) v
				.findViewById(R.id.textExpertCategory);
		if (position == 0) {
			itemExpertCategory.setText("全部");
		} else if (position == 1) {
			itemExpertCategory.setText("投资论道");
		} else {
			try {
				// The two fixed rows come first, so the array index is the position minus two.
				JSONObject category = (JSONObject) dataList.get(position - 2);

				itemExpertCategory.setText(category.getString("name"));
			} catch (JSONException e) {
			}
		}

		return v;
	}

	public void resetData(JSONArray data) {
		this.dataList = data;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;

		try {
			// The same offset of two applies here. Positions 0 and 1 would ask for a negative
			// index, and the JSONException from that leaves the result null.
			obj = dataList.get(position - 2);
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
		return this.dataList.length();
	}
}
