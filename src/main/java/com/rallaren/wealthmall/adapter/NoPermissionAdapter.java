/*
 * Shows the single item_nopermission row tagged "nopermission"; the caller's hint text goes into
 * txtTip when it is not null.
 */
package com.rallaren.wealthmall.adapter;

import android.content.Context;

import com.rallaren.wealthmall.R;

/**
 * 列表中没有权限时显示的行，点击后购买，行的tag为"nopermission"；hintText为null时使用布局中的默认提示
 */
public class NoPermissionAdapter extends TipRowAdapter {

	public NoPermissionAdapter(Context context, String hintText) {
		super(context, R.layout.item_nopermission, "nopermission", hintText);
	}
}
