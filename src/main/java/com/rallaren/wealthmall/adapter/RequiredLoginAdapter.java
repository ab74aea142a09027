/*
 * Shows the single item_requiredlogin row tagged "login"; the caller's hint text goes into txtTip
 * when it is not null.
 */
package com.rallaren.wealthmall.adapter;

import android.content.Context;

import com.rallaren.wealthmall.R;

/**
 * 列表中需要登录时显示的行，点击后登录，行的tag为"login"；hintText为null时使用布局中的默认提示
 */
public class RequiredLoginAdapter extends TipRowAdapter {

	public RequiredLoginAdapter(Context context, String hintText) {
		super(context, R.layout.item_requiredlogin, "login", hintText);
	}
}
