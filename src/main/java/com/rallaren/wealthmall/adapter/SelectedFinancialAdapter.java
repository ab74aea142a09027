/*
 * Lists the chosen Financial objects as "name (code)" rows, each with a delete button. The button
 * carries its Financial as its tag, and pressing it removes that object from the list and redraws.
 * The list is the caller's own ArrayList, held by reference, so removals here change it too.
 */
package com.rallaren.wealthmall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.entities.Financial;

import java.util.ArrayList;

/**
 * 已选理财适配器
 */
@SuppressLint("InflateParams")
public class SelectedFinancialAdapter extends BaseAdapter {

	private Context currentContext;

	private ArrayList<Financial> data;

	/* 通过构造函数传递相关参数 */
	public SelectedFinancialAdapter(Context context,
			ArrayList<Financial> arraySelectedFinancials) {
		currentContext = context;
		data = arraySelectedFinancials;
	}

	public void resetData(ArrayList<Financial> arraySelectedFinancials) {
		// Takes the new list by reference, without copying, then redraws.
		data = arraySelectedFinancials;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) currentContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.item_fpstock, null);
		}

		Financial objFinancial = data.get(position);

		TextView txtFinancialName = (TextView) convertView
				.findViewById(R.id.txtFinancialName);
		Button btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
		btnDelete.setTag(objFinancial);
		btnDelete.setOnClickListener(OnClickButton);

		txtFinancialName.setText(objFinancial.getName() + " ("
				+ objFinancial.getCode() + ")");

		// The row view is tagged with the code, while the button's tag holds the whole object.
		convertView.setTag(objFinancial.getCode());

		return convertView;
	}

	private View.OnClickListener OnClickButton = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnDelete:
				// ArrayList.remove(Object) drops the first element that Financial.equals matches
				// to the tag. If none matches, nothing is removed, but the list still redraws.
				data.remove(v.getTag());
				notifyDataSetChanged();
				break;
			}
		}
	};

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
