/*
 * Adapts a list of Area objects to rows of the item_address layout, showing each Area's name in
 * the txtIndustryName view; resetData swaps in a new list and refreshes the bound view.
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
import com.rallaren.wealthmall.entities.Area;

import java.util.List;

@SuppressLint("InflateParams")
public class CertificateAdapter extends BaseAdapter
{
	private Context currentContext;
	private List<Object> arrayCertificate;
	
	public CertificateAdapter(Context currentContext, List<Object> arrayCertificate)
	{
		this.currentContext = currentContext;
		this.arrayCertificate = arrayCertificate;
	}
	
	public void resetData(List<Object> arrayNewCertificate)
	{
		// The adapter keeps the caller's list reference, so later changes to that list appear on
		// the next redraw.
		this.arrayCertificate = arrayNewCertificate;
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
        {
			LayoutInflater layoutInflater = (LayoutInflater)currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            // A new row is inflated only when there is no recycled view to reuse; recycled rows
            // just have their text overwritten.
            convertView = layoutInflater.inflate(R.layout.item_address, null);
        }		
			
        TextView txtName = (TextView)convertView.findViewById(R.id.txtIndustryName);
        
        // Every element is cast to Area, so the list must hold only Area objects or a
        // ClassCastException is thrown.
        Area area = (Area)arrayCertificate.get(position);
        
        txtName.setText(area.getName());
        
        return convertView;
	}

	@Override
	public int getCount()
	{
		return arrayCertificate.size();
	}

	@Override
	public Object getItem(int position)
	{
		return arrayCertificate.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0.
		return 0;
	}
}
