/*
 * Shows schedule entries from a JSON array, one subject line per row. getView reads the entry at
 * the row's position and sets only the subject text. getItem returns the raw entry, or null when
 * the index falls outside the array.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程适配器
 */
@SuppressLint("InflateParams")
public class ScheduleAdpater extends BaseAdapter {

	private Context currentContext;

	private JSONArray data;

	private String currentCompanyId;

	/* 通过构造函数传递相关参数 */
	public ScheduleAdpater(Context context, JSONArray outDatas) {
		currentContext = context;
		data = outDatas;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) currentContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater
					.inflate(R.layout.item_schedule, null);
		}

		TextView txtSubject = (TextView) convertView
				.findViewById(R.id.txtSubject);

		try {
			// If the entry lacks id or subject, getString throws before the text is set, so a
			// recycled row keeps the previous subject.
			JSONObject objSchedule = (JSONObject) data.get(position);

			// 日程ID
			objSchedule.getString("id");
			// 日程主题
			String subject = objSchedule.getString("subject");

			txtSubject.setText(subject);

		} catch (JSONException e) {
		}

		return convertView;
	}

	private View.OnClickListener onButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Button btnCurrent = (Button) v;
			currentCompanyId = btnCurrent.getTag().toString();
			switch (v.getId()) {
			case R.id.btnOpen:
				break;
			}
		}
	};

	@Override
	public int getCount() // 获取列表长度
	{
		return data.length();
	}

	@Override
	public Object getItem(int position) // 获取数据列表中指定位置的数据
	{
		Object o = null;
		try {
			// JSONArray.get throws for an index outside the array; the exception is swallowed and
			// null is returned.
			o = data.get(position);
		} catch (JSONException e) {
		}
		return o;
	}

	@Override
	public long getItemId(int position) // 获取数据项Id
	{
		// Every row reports id 0.
		return 0;
	}
}
