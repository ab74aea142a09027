/*
 * Binds a list of Industry objects to rows of a list widget and shows only each industry's name in
 * an item_industry row. The list is held by reference and replaced through resetData. Each item is
 * cast to Industry when its row is built.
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
import com.rallaren.wealthmall.entities.Industry;

import java.util.List;

@SuppressLint("InflateParams")
public class IndustryAdapter extends BaseAdapter {

    private Context currentContext = null;
    /**
     * Typed as Object so callers can pass a generic list, but getView casts every element to
     * Industry, so an element of any other type throws ClassCastException when its row is drawn.
     */
    private List<Object> arrayIndustries = null;

    public IndustryAdapter(Context context, List<Object> data) {
        this.currentContext = context;
        this.arrayIndustries = data;
    }

    public void resetData(List<Object> data) {
        this.arrayIndustries = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.arrayIndustries.size();
    }

    @Override
    public Object getItem(int position) {
        return this.arrayIndustries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a non-null convertView is reused and only its text is rewritten.
        if (convertView == null)
            convertView = ((LayoutInflater) this.currentContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_industry, null);

        TextView txtIndustryName = (TextView) convertView.findViewById(R.id.txtIndustryName);

        Industry industry = (Industry) this.arrayIndustries.get(position);
        txtIndustryName.setText(industry.getName());

        return convertView;
    }
}
