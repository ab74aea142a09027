/*
 * Lists Financial entities with name, code and a checkbox that shows whether each one is in a
 * separate selected list. Both lists can be replaced through resetData and resetSelected, and each
 * call redraws the list. A null selected list switches the list into display-only rows with the
 * checkbox hidden.
 */
package com.rallaren.wealthmall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.entities.Financial;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class FinancialsAdapter extends BaseAdapter {

	private Context currentContext;
	/**
	 * Held as List<Object>, but getView casts each element to Financial, so only Financial objects
	 * may be stored.
	 */
	private List<Object> arrayFinancials;
	private ArrayList<Financial> arraySelectedFinancials;
	public FinancialsAdapter(Context context, List<Object> data, ArrayList<Financial> arraySelected){
		currentContext=context;
		arrayFinancials=data;
		arraySelectedFinancials=arraySelected;
	}

	public void resetData(List<Object> data){
		arrayFinancials=data;
		this.notifyDataSetChanged();
	}
	
	public void resetSelected(ArrayList<Financial> arraySelected){
		arraySelectedFinancials=arraySelected;
		this.notifyDataSetChanged();
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		if(vi==null){
			LayoutInflater inflater = (LayoutInflater)currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi=inflater.inflate(R.layout.item_financial,null);
		}
		TextView txtFinancialName = (TextView) vi.findViewById(R.id.txtFinancialName);
		TextView txtCode = (TextView) vi.findViewById(R.id.txtCode);
		CheckBox chxSelected = (CheckBox) vi.findViewById(R.id.chxSelected);
		Financial financial=(Financial)arrayFinancials.get(position);
		if(arraySelectedFinancials!=null){
			// The check state is cleared first because a recycled view may still be checked from a
			// different row. It is then set when any selected item has an equal code, which is a
			// linear scan per row. For example, with codes "A" and "B" selected, the row for "B"
			// is checked on the second comparison.
			chxSelected.setChecked(false);
			for(Financial f:arraySelectedFinancials){
				if(f.getCode().equals(financial.getCode())){
					chxSelected.setChecked(true);
					break;
				}
			}
		}else{
			// This sets only GONE; visibility is not set back to VISIBLE when a selected list is
			// later supplied.
			chxSelected.setVisibility(CheckBox.GONE);
		}
		txtFinancialName.setText(financial.getName()+" ("+financial.getCode()+")");
		txtCode.setText(financial.getCode());
		return vi;
	}

	/**
	 * Throws NullPointerException if the list passed in is null, since no null check is made here.
	 */
	@Override
	public int getCount() {
		return arrayFinancials.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayFinancials.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
