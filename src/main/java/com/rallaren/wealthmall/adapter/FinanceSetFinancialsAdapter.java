/*
 * Shows the holdings of a finance set from a JSONArray, one row per financial. Each row shows name
 * and code, daily and monthly return, the price and when the holding moved in or out. Each return
 * is coloured by its sign, and the row view is tagged with the holding's code.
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
import com.rallaren.wealthmall.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FinanceSetFinancialsAdapter extends BaseAdapter {

	private Context currentContext;
	private JSONArray data;
	public FinanceSetFinancialsAdapter(Context context,JSONArray arrayFinancials){
		currentContext=context;
		data=arrayFinancials;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		if(vi==null){
			LayoutInflater inflater = (LayoutInflater)currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi=inflater.inflate(R.layout.item_fsstock,null);
		}
		try{
			JSONObject objFinancial = (JSONObject)data.get(position);
			TextView txtFinancialName=(TextView)vi.findViewById(R.id.txtFinancialName);
			TextView txtDayEarnings=(TextView)vi.findViewById(R.id.txtDayEarnings);
			TextView txtEarnings=(TextView)vi.findViewById(R.id.txtEarnings);
			TextView txtCurrentPrice=(TextView)vi.findViewById(R.id.txtCurrentPrice);
			TextView txtTime=(TextView)vi.findViewById(R.id.txtTime);
			txtFinancialName.setText(objFinancial.getString("name")+" ("+objFinancial.getString("code")+")");
			// The same "dayReturn" and "monthReturn" strings are formatted here as percentages and
			// parsed again below as numbers to choose each text colour.
			txtDayEarnings.setText(AppUtil.getDecimalPercentText(objFinancial.getString("dayReturn"))+" (日)");
			txtEarnings.setText(AppUtil.getDecimalPercentText(objFinancial.getString("monthReturn"))+" (月)");
			txtCurrentPrice.setText("收盘："+AppUtil.getDecimalText(objFinancial.getString("price")));
			String enterTime=AppUtil.getFineText(objFinancial.getString("enterTime"),"");
			String quitTime=AppUtil.getFineText(objFinancial.getString("quitTime"),"");
			// A non-empty quitTime means the holding has left, so the quit time is shown with the
			// "调出" label in its own colour. Otherwise the enter time is shown with "调入".
			if(!quitTime.equals("")){
				txtTime.setText("("+quitTime+" 调出)");
				txtTime.setTextColor(0xff19ce90);
			}else{
				txtTime.setText("("+enterTime+" 调入)");
				txtTime.setTextColor(0xff2e9ecc);
			}
			double earnings=AppUtil.getDecimalValue(objFinancial.getString("dayReturn"));
			// Colour follows the sign of the parsed value. A value of 0, such as "0.00", uses the
			// neutral colour.
			if(earnings>0){
				txtDayEarnings.setTextColor(0xfff20000);
			}else if(earnings<0){
				txtDayEarnings.setTextColor(0xff14d600);
			}else{
				txtDayEarnings.setTextColor(0xff646464);
			}
			earnings=AppUtil.getDecimalValue(objFinancial.getString("monthReturn"));
			if(earnings>0){
				txtEarnings.setTextColor(0xfff20000);
			}else if(earnings<0){
				txtEarnings.setTextColor(0xff14d600);
			}else{
				txtEarnings.setTextColor(0xff646464);
			}
			// This runs last, so a missing key leaves a recycled view tagged with its previous
			// code.
			vi.setTag(objFinancial.getString("code"));
		}catch(JSONException ex){
			
		}
		return vi;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		try{
			return data.get(position);
		}catch(JSONException ex){
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
