package com.rallaren.wealthmall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rallaren.wealthmall.R;

/**
 * 列表中没有数据时显示的行，行的tag为"nodata"
 */
@SuppressLint("InflateParams")
public class NoDataAdapter extends BaseAdapter {
	private Context currentContext;

	public NoDataAdapter(Context context) {
		this.currentContext = context;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this.currentContext).inflate(R.layout.item_nodata, null);
			convertView.setTag("nodata");
		}
		return convertView;
	}
}
