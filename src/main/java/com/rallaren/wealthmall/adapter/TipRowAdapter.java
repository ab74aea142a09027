/*
 * Base for the one-row status adapters. The list always holds a single inflated row, and its tag
 * lets item click listeners tell it apart from real data.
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

/**
 * 列表中只有一行提示的适配器：行由布局layoutId生成，行的tag为tag；hintText不为null时替换txtTip的默认提示
 */
@SuppressLint("InflateParams")
class TipRowAdapter extends BaseAdapter {
	private Context currentContext;
	private int layoutId;
	private String tag;
	private String hintText;

	TipRowAdapter(Context context, int layoutId, String tag, String hintText) {
		this.currentContext = context;
		this.layoutId = layoutId;
		this.tag = tag;
		this.hintText = hintText;
	}

	@Override
	public int getCount() {
		// There is exactly one row whatever the data; getItem and getItemId carry nothing for it.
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
		// The row is built only when the list offers no view to reuse. A recycled view keeps the
		// tag and hint it was given when first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.currentContext).inflate(this.layoutId, null);
			convertView.setTag(this.tag);
			// When a hint is set, the layout must contain a TextView with id txtTip.
			if (this.hintText != null) {
				((TextView) convertView.findViewById(R.id.txtTip)).setText(this.hintText);
			}
		}
		return convertView;
	}
}
