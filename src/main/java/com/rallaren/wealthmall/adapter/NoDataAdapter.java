/*
 * Shows the single item_nodata row tagged "nodata"; the layout's own hint is never replaced.
 */
package com.rallaren.wealthmall.adapter;

import android.content.Context;

import com.rallaren.wealthmall.R;

/**
 * 列表中没有数据时显示的行，行的tag为"nodata"
 */
public class NoDataAdapter extends TipRowAdapter {

	public NoDataAdapter(Context context) {
		super(context, R.layout.item_nodata, "nodata", null);
	}
}
