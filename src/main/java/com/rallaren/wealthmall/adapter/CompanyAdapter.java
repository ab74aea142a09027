/*
 * Binds a JSONArray of company objects to item_company rows that show each company's name, code
 * and description, plus a reports button. Each row's button is tagged with its company id. The one
 * click listener shared by all rows reads that tag back and asks the main activity, through
 * AppContext, to display ReportFileListActivity. The extras passed are ReportFileType 0, the
 * company id, and a fixed ReportStatus string.
 */
package com.rallaren.wealthmall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.report.ReportFileListActivity;
import com.rallaren.wealthmall.util.AppContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyAdapter extends BaseAdapter
{
	private Context currentContext;
	private JSONArray data;
	
	/**
	 * Holds the id of the most recently clicked row; it is overwritten on each click and stays set
	 * afterwards.
	 */
	private String currentCompanyId;
	
	public CompanyAdapter(Context context, JSONArray dataList)
	{
		currentContext = context;
		data = dataList;
	}
	
	private View.OnClickListener onButtonClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			Button btnCurrent = (Button)view;
			
			// The tag was set to the row's company id string in getView, so a click always knows
			// which company it belongs to.
			currentCompanyId = btnCurrent.getTag().toString();
			
			// Only the btnReports id is handled; a click from any other view id sets
			// currentCompanyId and does nothing else.
			switch (view.getId())
			{
			case R.id.btnReports:
					Intent intentReportFiles = new Intent(AppContext.getMainActivity(), ReportFileListActivity.class);
					
			    	Bundle bundle = new Bundle();
			    	bundle.putInt("ReportFileType", 0);
			    	bundle.putString("Id", currentCompanyId);
			    	bundle.putString("ReportStatus", "报告期");
			    	
					intentReportFiles.putExtras(bundle);
					
					AppContext.getMainActivity().displayActivity(intentReportFiles);
				break;
			}
		}
	};
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
        {
			LayoutInflater layoutInflater = (LayoutInflater)currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            convertView = layoutInflater.inflate(R.layout.item_company, null);
        }		
		
		TextView txtCompanyName = (TextView)convertView.findViewById(R.id.txtCompanyName);
		TextView txtDescription = (TextView)convertView.findViewById(R.id.txtDescription);
		TextView txtCode = (TextView)convertView.findViewById(R.id.txtCode);
		
		Button btnReports = (Button)convertView.findViewById(R.id.btnReports);
		// The listener is attached again on every bind, which is harmless because the same
		// listener object is shared by all rows.
		btnReports.setOnClickListener(onButtonClick);
		
		// A missing key reads as "", so every row gets its own texts and tag, even a recycled one.
		try
		{
			JSONObject objCompany = (JSONObject)data.get(position);
			
			String companyId = objCompany.optString("id");
			String companyName = objCompany.optString("name");
			String code = objCompany.optString("code");
			String description = objCompany.optString("description");
			
			txtCompanyName.setText(companyName);
			txtCode.setText(code);
			txtDescription.setText(description);
			
			btnReports.setTag(companyId);
		}
		catch (JSONException e)
		{
		}
		
		return convertView;
	}

	@Override
	public int getCount()
	{
		// The row count is the JSON array length, read each time it is asked for.
		return data.length();
	}

	@Override
	public Object getItem(int position)
	{
		Object obj = null;
		
		try
		{
			// If the get call throws a JSONException, the catch leaves obj as null and null is
			// returned for that position.
			obj = data.get(position);
		}
		catch (JSONException e)
		{
		}
		
		return obj;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

}
