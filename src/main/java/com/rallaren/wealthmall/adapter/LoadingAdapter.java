package com.rallaren.wealthmall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rallaren.wealthmall.R;

/**
 * 列表中正在加载的等待行，行的tag为"loading"
 */
@SuppressLint("InflateParams")
public class LoadingAdapter extends BaseAdapter {
	private Context currentContext;

	public LoadingAdapter(Context context) {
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
			convertView = LayoutInflater.from(this.currentContext).inflate(R.layout.item_loading, null);
			convertView.setTag("loading");
		}
		return convertView;
	}
}
