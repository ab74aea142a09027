/*
 * Shows and edits one finance set, whose id and name come in as intent extras. Loading runs
 * PortfolioService.getFinanceSetDetail on a BackgroundWorker and hands the result to
 * ManageFinancialAdapter in a Handler. Adding takes the typed code and checks the loaded
 * financialList for an active duplicate. It then looks the code up in the background as a stock or
 * fund, adds it, and reloads the list on success. The code, type, result and success flag are
 * fields shared by the click listener, the worker and its Handler, so the input controls stay
 * disabled while a request runs.
 */
package com.rallaren.wealthmall.financeset;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.ManageFinancialAdapter;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.PortfolioService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinanceSetManageActivity extends BaseNavigationActivity {

	private String financeSetId;
	private String financeSetName;

	private Button btnAdd;
	private Button btnFinancialType;
	private EditText edtCode;
	private ListView lstFinancfialList;

	private JSONObject objFinanceSetDetail;
	private ManageFinancialAdapter manageFinancialAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are read once; the id is then used by the detail fetch and by addStock.
		financeSetId = getIntent().getStringExtra("FSId");
		financeSetName = getIntent().getStringExtra("FSName");
		setNavigationTitle(financeSetName);
		loadFinancials();
		
		AppContext.setFinanceSetManageActivity(this);
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_financesetmanage);
	}

	@Override
	protected void loadViews() {
		super.loadViews();
		edtCode = (EditText) findViewById(R.id.edtCode);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnFinancialType = (Button) findViewById(R.id.btnFinancialType);
		lstFinancfialList = (ListView) findViewById(R.id.lstFinancfialList);
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
		btnAdd.setOnClickListener(OnClickButton);
		btnFinancialType.setOnClickListener(OnClickButton);
	}

	@Override
	protected void onClickNavigationBarOtherButton() {
		// Do nothing
	}

	public String getCurrentFinanceSetId() {
		return financeSetId;
	}

	/**
	 * Shows a loading state on the list and fetches the set detail off the UI thread; it runs
	 * again after each successful add to refresh the list.
	 */
	public void loadFinancials() {
		displayListLoading(lstFinancfialList);
		BackgroundWorker worker = new BackgroundWorker(doLoadSetDetail, doLoadSetDetailComplete);
		worker.runWorkerAsync(this);
	}

	private DoWorkHandler doLoadSetDetail = new DoWorkHandler() {

		public void onDoing() {
			// Runs in the background; doLoadSetDetailComplete reads this field, and a null here
			// means no data was found.
			objFinanceSetDetail = PortfolioService.getFinanceSetDetail(financeSetId);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doLoadSetDetailComplete = new Handler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			// Only what == 1 is acted on; any other message leaves the list unchanged.
			case 1:
				if (objFinanceSetDetail == null) {
					toastShortMessage("找不到相关的组合数据");
					break;
				}
				try {
					JSONArray arrayFinancials = objFinanceSetDetail.getJSONArray("financialList");
					// An empty list is replaced by one holding a single empty object, so the
					// adapter still gets one row.
					if (arrayFinancials.length() == 0) {
						arrayFinancials = new JSONArray();
						arrayFinancials.put(new JSONObject());
					}
					manageFinancialAdapter = new ManageFinancialAdapter(FinanceSetManageActivity.this, arrayFinancials);
					lstFinancfialList.setAdapter(manageFinancialAdapter);
				} catch (JSONException e) {
				}
				break;
			}
		}
	};

	private View.OnClickListener OnClickButton = new View.OnClickListener() {

		public void onClick(View view) {

			switch (view.getId()) {

			case R.id.btnAdd:
				// Kept in a field because doFinancialSearch reads it on the worker.
				code = edtCode.getText().toString();
				if (!code.equals("")) {
					boolean added = false;
					try {
						// Without a loaded detail the server alone refuses a held stock.
						JSONArray arrayFinancials = objFinanceSetDetail == null ? new JSONArray() : objFinanceSetDetail.getJSONArray("financialList");
						// Only the first entry with a matching code is checked. Status "1" marks
						// it as a duplicate, and any other status lets the add go ahead. An entry
						// without a code throws, which leaves added false.
						for (int i = 0; i < arrayFinancials.length(); i++) {
							JSONObject objFinancial = arrayFinancials.getJSONObject(i);
							if (objFinancial.getString("code").equals(code)) {
								if (objFinancial.has("status") && objFinancial.getString("status") != null
										&& objFinancial.getString("status").equals("1")) {
									added = true;
								}
								break;
							}
						}
					} catch (JSONException e) {
					}
					// Controls stay disabled until doFinancialSearchComplete, so the code and type
					// fields can't change while the worker reads them.
					if (!added) {
						enabledControls(false);
						BackgroundWorker worker = new BackgroundWorker(doFinancialSearch, doFinancialSearchComplete);
						worker.runWorkerAsync(FinanceSetManageActivity.this);
					} else {
						toastShortMessage("重复添加！请检查后再试");
						edtCode.setText("");
					}
				}
				break;

			case R.id.btnFinancialType:
				// Toggles between 0 and 1; doFinancialSearch searches 0 as "stock" and 1 as
				// "fund".
				currentFinancialType = currentFinancialType == 0 ? 1 : 0;
				boolean isStockNow = currentFinancialType == 0;
				btnFinancialType.setText(isStockNow ? "股票" : "基金");
				edtCode.setHint(isStockNow ? "请输入股票代码" : "请输入基金代码");
				break;

			}
		}
	};

	private String code;
	private boolean addSuccess;
	private JSONObject objFinancial;

	/**
	 * Starts at 0, so a search made before any toggle is a stock search.
	 */
	private int currentFinancialType = 0;

	private DoWorkHandler doFinancialSearch = new DoWorkHandler() {
		public void onDoing() {
			try {
				// Reset first, so a null lookup or a JSONException reports failure rather than an
				// earlier success.
				addSuccess = false;
				objFinancial = PortfolioService.getFinancialDetail(code, currentFinancialType == 0 ? "stock" : "fund");
				if (objFinancial != null) {
					// This local shadows the field, so the code returned by the lookup, not the
					// typed text, is the one added.
					String code = objFinancial.getString("code");
					addSuccess = PortfolioService.addStock(financeSetId, code);
				}
			} catch (JSONException e) {
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doFinancialSearchComplete = new Handler() {
		public void handleMessage(Message msg) {
			// Re-enabled for every message, before what is checked.
			enabledControls(true);
			switch (msg.what) {
			case 1:
				if (addSuccess) {
					edtCode.setText("");
					// Reloading refetches the whole detail, which also updates the list the
					// duplicate check reads.
					loadFinancials();
				} else {
					toastShortMessage("网络异常，请稍后重试！");
				}
				break;
			}

		};
	};

	public void enabledControls(boolean enabled) {
		edtCode.setEnabled(enabled);
		btnAdd.setEnabled(enabled);
		btnFinancialType.setEnabled(enabled);
	}
}
