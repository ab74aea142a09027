/*
 * Shows one row of a two-dimensional string array as a list; postion picks that row at
 * construction. The entry at selectPositon is highlighted in cyan on dark grey, and views are
 * reused through a ViewHolder kept as the row's tag.
 */
package com.rallaren.wealthmall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallaren.wealthmall.R;

public class RightAdapter extends BaseAdapter {

	Context context;
	/**
	 * -1 matches no position, so nothing is highlighted until setSelectedPosition is called.
	 */
	int selectPositon = -1;
	int postion;
	String[][] foods;

	public RightAdapter(Context context, String[][] foods, int postion) {
		super();
		this.context = context;
		this.foods = foods;
		this.postion = postion;
	}

	public int getCount() {
		return foods[postion].length;
	}

	public Object getItem(int position) {

		return foods[postion][position];
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder view;

		if (convertView == null) {

			view = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_rightdetail, null);

			view.textView = (TextView) convertView.findViewById(R.id.textView2);
			view.layout = (LinearLayout) convertView
					.findViewById(R.id.rightlayout);

			convertView.setTag(view);
		} else {

			view = (ViewHolder) convertView.getTag();
		}
		// Both branches set both colours so a reused view never keeps another row's highlight.
		if (selectPositon == position) {
			view.textView.setTextColor(Color.CYAN);
			view.layout.setBackgroundColor(Color.DKGRAY);
		} else {
			view.textView.setTextColor(Color.BLACK);
			view.layout.setBackgroundColor(Color.TRANSPARENT);
		}
		view.textView.setText(foods[postion][position]);
		return convertView;
	}

	public void setSelectedPosition(int positon) {
		// Only stores the index. The caller has to trigger a redraw, for example with
		// notifyDataSetChanged, before the highlight moves.
		selectPositon = positon;
	}

	class ViewHolder {

		TextView textView;
		LinearLayout layout;
	}

}
