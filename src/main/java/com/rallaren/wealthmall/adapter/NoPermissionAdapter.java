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
 * 列表中没有权限时显示的行，点击后购买，行的tag为"nopermission"；hintText为null时使用布局中的默认提示
 */
@SuppressLint("InflateParams")
public class NoPermissionAdapter extends BaseAdapter {
	private Context currentContext;
	private String hintText;

	public NoPermissionAdapter(Context context, String hintText) {
		this.currentContext = context;
		this.hintText = hintText;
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
			convertView = LayoutInflater.from(this.currentContext).inflate(R.layout.item_nopermission, null);
			convertView.setTag("nopermission");
			if (this.hintText != null) {
				((TextView) convertView.findViewById(R.id.txtTip)).setText(this.hintText);
			}
		}
		return convertView;
	}
}
