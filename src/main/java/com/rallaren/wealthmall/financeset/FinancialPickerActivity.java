/*
 * Lets the user pick stocks or funds from a local table and hand the picked set back to the
 * calling screen. The starting selection comes in the "selectedFinancials" intent extra and is
 * shown as a comma-joined line of names. loadFinancials snapshots the search text, runs
 * doLoadFinancialsData on a BackgroundWorker, and then doLoadFinancialsComplete binds the rows to
 * the list; the fields arrayAllFinancials, errorMsg and srchCode carry data between these steps.
 * Tapping a row toggles that item in the selection by code. The navigation button returns the
 * selection with CreateFinanceSetActivity.RESULT_FINISHFINICIALPICK.
 */
package com.rallaren.wealthmall.financeset;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.FinancialsAdapter;
import com.rallaren.wealthmall.adapter.SelectedFinancialAdapter;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.entities.Financial;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.util.SQLHelper;
import com.rallaren.wealthmall.webservice.PortfolioService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FinancialPickerActivity extends BaseNavigationActivity {

	private EditText edtCode;
	private Button btnAdd;
	private ListView lstFinancfialList;
	private TextView txtSelected;
	private Button btnFinancialType;

	/**
	 * Rows from the last query, cast to Financial where used; list positions and btnAdd's search
	 * index both point into this list.
	 */
	private List<Object> arrayAllFinancials;
	/**
	 * The shared selection; the list adapter receives it through its constructor and
	 * resetSelected, and switching type replaces it with an empty list.
	 */
	private ArrayList<Financial> arraySelectedFinancials;
	private FinancialsAdapter financialsAdapter;
	private SelectedFinancialAdapter selectedFinancialAdapter;
	private String errorMsg; // 错误信息

	private int currentFinancialType = 0; // 0：股票；1：基金

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigationTitle("请选择");
		enableOtherButton("完成");
		// displaySelectedFinancials iterates this list directly, so the caller must supply the
		// extra.
		arraySelectedFinancials = (ArrayList<Financial>) getIntent()
				.getSerializableExtra("selectedFinancials");
		displaySelectedFinancials();
		// The selection is set before loading because the completion handler gives it to the
		// adapter to mark chosen rows.
		loadFinancials();
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_financialpicker);
	}

	@Override
	protected void loadViews() {
		super.loadViews();
		edtCode = (EditText) findViewById(R.id.edtCode);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnFinancialType = (Button) findViewById(R.id.btnFinancialType);
		lstFinancfialList = (ListView) findViewById(R.id.lstFinancfialList);
		txtSelected = (TextView) findViewById(R.id.txtSelected);
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
		btnAdd.setOnClickListener(OnClickButton);
		btnFinancialType.setOnClickListener(OnClickButton);
		lstFinancfialList
				.setOnItemClickListener(new FinancialClickListener());
	}

	@Override
	protected void onClickNavigationBarOtherButton() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The selection goes back under the same key it arrived with, so the caller reads it the
		// same way.
		bundle.putSerializable("selectedFinancials", arraySelectedFinancials);
		intent.putExtras(bundle);
		backWithAnim(CreateFinanceSetActivity.RESULT_FINISHFINICIALPICK, intent);
	}

	/**
	 * 显示选中的理财
	 */
	private void displaySelectedFinancials() {
		// With two selected items named A and B the loop builds "已选择：A,B," and the trim below
		// leaves "已选择：A,B"; with none selected the prefix alone is shown.
		String str = "已选择：";
		for (Financial financial : arraySelectedFinancials) {
			str += (financial.getName() + ",");
		}
		// 去掉末尾多余的逗号
		if (str.endsWith(",")) {
			str = str.substring(0, str.length() - 1);
		}
		txtSelected.setText(str);
	}

	/**
	 * Read on the UI thread before the worker starts, so the background query never touches the
	 * EditText.
	 */
	private String srchCode;

	/**
	 * 加载理财列表
	 */
	private void loadFinancials() {
		// Controls stay disabled until doLoadFinancialsComplete runs, so the type cannot flip
		// while a query is in flight.
		enabledControls(false);
		srchCode = edtCode.getText().toString();
		// Cleared so that an earlier failure is not reported again after this load.
		errorMsg = null;
		displayListLoading(lstFinancfialList);
		BackgroundWorker bw = new BackgroundWorker(doLoadFinancialsData,
				doLoadFinancialsComplete);
		bw.runWorkerAsync(this);
	}

	/**
	 * 按钮点击监听器
	 */
	private View.OnClickListener OnClickButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnAdd:
				edtCode.setEnabled(false);
				// Exact-code linear search over the currently loaded (already filtered) rows; a
				// match only scrolls the list to that row and does not change the selection.
				int findIndex = -1;
				for (int i = 0; arrayAllFinancials != null && i < arrayAllFinancials.size(); i++) {
					Financial financial = (Financial) arrayAllFinancials
							.get(i);
					if (financial.getCode().equals(
							edtCode.getText().toString())) {
						findIndex = i;
						break;
					}
				}
				if (findIndex != -1) {
					lstFinancfialList.setSelection(findIndex);
				} else {
					toastShortMessage("找不到对应代码的股票");
				}
				edtCode.setText("");
				edtCode.setEnabled(true);
				break;
			case R.id.btnFinancialType:
				// Flips between 0 and 1, and the selection is emptied because picks of the other
				// type are not kept.
				currentFinancialType = (currentFinancialType == 0) ? 1 : 0;
				arraySelectedFinancials = new ArrayList<Financial>();
				displaySelectedFinancials();
				boolean isStockNow = (currentFinancialType == 0);
				btnFinancialType.setText(isStockNow ? "股票" : "基金");
				edtCode.setHint(isStockNow ? "请输入股票代码" : "请输入基金代码");
				loadFinancials();
				break;
			}
		}
	};

	/**
	 * 加载数据
	 */
	private DoWorkHandler doLoadFinancialsData = new DoWorkHandler() {
		@Override
		public void onDoing() {
			try {
				String condition = "";
				if (srchCode != null && (!srchCode.equals(""))) {
					// 转义单引号，避免拼接查询条件时被注入
					condition = " Code LIKE '%" + srchCode.replace("'", "''") + "%'" + " AND";
				}
				// With srchCode "60" and type 0 the condition becomes " Code LIKE '%60%' AND
				// FinancialType = 'stock'"; with empty search text only the type clause remains.
				condition += (" FinancialType = '")
						+ ((currentFinancialType == 0) ? "stock" : "fund")
						+ "'";
				arrayAllFinancials = SQLHelper.query(FinancialPickerActivity.this,
						Financial.class, "data_financials", null, condition,
						null, "name", 0, 0);
			} catch (Exception ex) {
				// On failure arrayAllFinancials keeps its previous value and the handler reports
				// this message instead of rebinding.
				errorMsg = ex.getMessage();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doLoadFinancialsComplete = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Controls are re-enabled first, whether or not the load failed.
			enabledControls(true);
			if (errorMsg != null) {
				toastShortMessage("错误信息：" + errorMsg);
			} else {
				if (arrayAllFinancials != null) {
					// Only message value 1 rebinds the list; any other value leaves it unchanged.
					switch (msg.what) {
					case 1:
						// The adapter is created once; later loads reset its selection and data,
						// then reattach it to the ListView.
						if (financialsAdapter == null) {
							financialsAdapter = new FinancialsAdapter(
									FinancialPickerActivity.this, arrayAllFinancials,
									arraySelectedFinancials);
							lstFinancfialList.setAdapter(financialsAdapter);
						} else {
							financialsAdapter.resetSelected(arraySelectedFinancials);
							financialsAdapter.resetData(arrayAllFinancials);
							lstFinancfialList.setAdapter(financialsAdapter);
						}
						break;
					}
				}
			}
		}
	};

	/**
	 * 点击列表项时切换该理财的选中状态
	 */
	private class FinancialClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A row tagged "loading" is ignored.
			if ((view.getTag() != null)
					&& (view.getTag().toString().equals("loading"))) {
				return;
			} else {
				Financial financial = (Financial) arrayAllFinancials
						.get(position);
				boolean needAdd = true;
				// Matching is by code, so an item is found even when the selection holds a
				// different object for it; breaking right after remove stops the for-each from
				// continuing over the changed list.
				for (Financial tmp : arraySelectedFinancials) {
					if (tmp.getCode().equals(financial.getCode())) {
						needAdd = false;
						arraySelectedFinancials.remove(tmp);
						break;
					}
				}
				if (needAdd)
					arraySelectedFinancials.add(financial);
				displaySelectedFinancials();
				financialsAdapter.resetSelected(arraySelectedFinancials);
			}
		}
	}

	/**
	 * Input and result of doFinancialSearch: code is the code looked up and objFinancial holds the
	 * service reply.
	 */
	private JSONObject objFinancial;
	private String code;

	/**
	 * 搜索相应的理财
	 */
	private DoWorkHandler doFinancialSearch = new DoWorkHandler() {

		@Override
		public void onDoing() {
			try {
				objFinancial = PortfolioService.getFinancialDetail(code,
						(currentFinancialType == 0) ? "stock" : "fund");
				// Only code and name are copied; a JSONException in either getString leaves the
				// selection unchanged.
				if (objFinancial != null) {
					Financial financial = new Financial();
					financial.setCode(objFinancial.getString("code"));
					financial.setName(objFinancial.getString("name"));
					arraySelectedFinancials.add(financial);
				}
			} catch (JSONException e) {
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doFinancialSearchComplete = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			enabledControls(true);
			switch (msg.what) {
			case 1:
				// reloadSelectedFinancials swaps the ListView to the selected-items adapter after
				// a search completes with message value 1.
				reloadSelectedFinancials();
				edtCode.setText("");
				break;
			}
		}
	};

	private void enabledControls(boolean enabled) {
		edtCode.setEnabled(enabled);
		btnAdd.setEnabled(enabled);
		btnFinancialType.setEnabled(enabled);
	}

	/**
	 * 重新加载选中的理财
	 */
	private void reloadSelectedFinancials() {
		// Created on first use and then only given new data, so the ListView keeps the same
		// adapter instance.
		if (selectedFinancialAdapter == null) {
			selectedFinancialAdapter = new SelectedFinancialAdapter(
					FinancialPickerActivity.this, arraySelectedFinancials);
			lstFinancfialList.setAdapter(selectedFinancialAdapter);
		} else {
			selectedFinancialAdapter.resetData(arraySelectedFinancials);
		}
	}

}
