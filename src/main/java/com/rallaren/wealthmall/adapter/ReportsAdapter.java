/*
 * Backs a list with an ArrayList of strings. getCount and getItem read the list, but getView fills
 * in nothing from it, so every row shows the bare item_report layout.
 */
package com.rallaren.wealthmall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rallaren.wealthmall.R;

import java.util.ArrayList;

/**
 * 公告适配器
 */
@SuppressLint("InflateParams")
public class ReportsAdapter extends BaseAdapter {

	private Context currentContext;

	private ArrayList<String> data;

	/* 通过构造函数传递相关参数 */
	public ReportsAdapter(Context context, ArrayList<String> outDatas) {
		currentContext = context;
		data = outDatas;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) currentContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row is inflated once and reused as is; no data for the position is bound to it.
			convertView = layoutInflater.inflate(R.layout.item_report, null);
		}
		return convertView;
	}

	@Override
	public int getCount() // 获取列表长度
	{
		return data.size();
	}

	@Override
	public Object getItem(int position) // 获取数据列表中指定位置的数据
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position) // 获取数据项Id
	{
		return 0;
	}
}
