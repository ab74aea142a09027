/*
 * Shows the single item_loading row tagged "loading", which click handlers check so they can
 * ignore taps on it.
 */
package com.rallaren.wealthmall.adapter;

import android.content.Context;

import com.rallaren.wealthmall.R;

/**
 * 列表中正在加载的等待行，行的tag为"loading"
 */
public class LoadingAdapter extends TipRowAdapter {

	public LoadingAdapter(Context context) {
		super(context, R.layout.item_loading, "loading", null);
	}
}
