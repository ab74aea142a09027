/*
 * Lists the modules in a package as rows. A row with an empty parentId is a header with no
 * checkbox or price and an opaque background; other rows are selectable items. Items whose
 * moduleId matches a funcode in the bought array show a "bought" label instead of the checkbox.
 * Checking or unchecking adds or removes the row's JSONObject in selectedModules, which
 * getSelectedModules returns, and then sends empty message 0 to the Handler given to the
 * constructor so another screen can react.
 */
package com.rallaren.wealthmall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rallaren.wealthmall.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 套餐内包含的功能集合adapter
 *
 */
@SuppressLint("InflateParams")
public class FunctionAdapter extends BaseAdapter {
	
	/** -------------------------------------------------------------------------
	 * 全局变量
	 */
	private Context currentContext;
	private JSONArray data;
	/**
	 * Holds the same JSONObject instances as data, and since JSONObject does not override equals,
	 * contains and remove match by identity.
	 */
	private ArrayList<JSONObject> selectedModules;
	
	/**
	 * May be null, in which case no row is marked as bought.
	 */
	private JSONArray bought;
	
	/** -------------------------------------------------------------------------
	 * 构造函数
	 */
	public FunctionAdapter(Context _c, JSONArray _functionList, JSONArray _bought, Handler _h) {
		
		currentContext = _c;
		handler = _h;
		selectedModules = new ArrayList<JSONObject>();
		data = _functionList;
		
		// 我已购买的功能
		bought = _bought;
	}
	
	/**
	 * Returns the live list, so the caller sees later changes and can also modify it.
	 */
	public ArrayList<JSONObject> getSelectedModules() {
		return selectedModules;
	}	
	
	/** -------------------------------------------------------------------------
	 * 设定listview的每一行
	 */
	@Override
	public View getView(int _index, View _view, ViewGroup _p) {

		if (_view == null) {
			LayoutInflater vi = (LayoutInflater) currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int itemlayoutid = R.layout.item_function;

			_view = vi.inflate(itemlayoutid, null);
		}

		TextView txtModuleName, txtPrice, txtBought;
		CheckBox chxSelected;
		
		txtModuleName = (TextView) _view.findViewById(R.id.txtModuleName);
		txtPrice = (TextView) _view.findViewById(R.id.txtPrice);
		chxSelected = (CheckBox) _view.findViewById(R.id.chxSelected);
		txtBought = (TextView) _view.findViewById(R.id.txtBought);
		
		// 默认显示选择框和价格，隐藏已购买标签
		chxSelected.setVisibility(View.VISIBLE);
		txtPrice.setVisibility(View.VISIBLE);
		txtBought.setVisibility(View.GONE);
		
		try {
			// 实例化一个对象，分解出其各属性
			JSONObject obj = (JSONObject) data.get(_index);
			// All four keys are required; a missing one throws, the exception is swallowed, and
			// the row keeps the defaults set above.
			String moduleId = obj.getString("moduleId");
			String moduleName = obj.getString("moduleName");
			String modulePrice = obj.getString("modulePrice");
			String parentId = obj.getString("parentId");
			
			// ItemText的显示文本
			txtModuleName.setText(moduleName);
			
			// 价格
			txtPrice.setText("价格：" + modulePrice);
			
			// 保存此条obj在此checkbox中，部分需要
			chxSelected.setTag(obj);
			
			// A recycled checkbox shows whether this row is selected, without firing the listener.
			chxSelected.setOnCheckedChangeListener(null);
			chxSelected.setChecked(selectedModules.contains(obj));
			
			// 加载附加事件
			chxSelected.setOnCheckedChangeListener(onCheckedChange);

			// 一级节点
			if (parentId.equals("")) {
				// Headers hide the checkbox and price; an item row gets them back from the
				// defaults above.
				chxSelected.setVisibility(View.GONE);
				txtPrice.setVisibility(View.GONE);
				txtModuleName.setTextColor(Color.WHITE);
				_view.setBackgroundColor(0xFFAFC5CF);			// 一级节点背景色，不透明
			} else {
				txtModuleName.setTextColor(0xFF3A3A3A);
				_view.setBackgroundColor(0x60ffffff);			// 二级节点背景色，半透明
			}
			
			// 二级节点有可能是已购买的，需要处理
			if (parentId.equals("") || bought == null)
				return _view;
			
			// 我已购买的功能处理
			for (int i = 0; i < bought.length(); i += 1) {
				// Each item row scans the bought array linearly; the first funcode equal to
				// moduleId hides the checkbox and shows the label, for example moduleId "A1"
				// matching funcode "A1".
				String buyFuncode = bought.getJSONObject(i).getString("funcode");
				if (moduleId.equals(buyFuncode)) {
					chxSelected.setVisibility(View.GONE);
					txtBought.setVisibility(View.VISIBLE);
					
					return _view;
				}
			}
			
		} catch (JSONException e) {

		}

		return _view;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			obj = (Object) data.get(position);
		} catch (JSONException e) {
			obj = null;
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/** -------------------------------------------------------------------------
	 * 私有函数，私有变量
	 */
	private Handler handler;
	
	/** -------------------------------------------------------------------------
	 * event
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChange = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The record stored as the tag in getView.
			JSONObject obj = (JSONObject)buttonView.getTag();
			
			// 选中的话，添加到列表中，不选中的从列表中移除
			if (isChecked) {
				// No duplicate is added when a row is rebound, because getView calls setChecked
				// while the listener is detached.
				selectedModules.add(obj);
			} else {
				selectedModules.remove(obj);
			}
			
			// 给另外Activity发通知
			if (handler != null)
				handler.sendEmptyMessage(0);
		}

	};
}
