/*
 * Shows quote figures and company survey reports for one stock named by the "FCode" and "FName"
 * extras. onCreate sets the title and calls loadFinancialDetail, which fills code and name, shows
 * a loading row and starts a BackgroundWorker. doLoadDetail fetches the quote and the company
 * detail into fields, and doLoadDetailComplete turns them into text and the report list.
 */
package com.rallaren.wealthmall.financeset;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.CompanyReportsAdapter;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.PortfolioService;
import com.rallaren.wealthmall.webservice.SurveyMasterService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinancialDetailActivity extends BaseNavigationActivity {
	/**
	 * Set from the intent extras in onCreate; the code is the key for both service calls.
	 */
	private String financialCode, financialName;
	
	private TextView txtCode, txtName, txtZuoshou, txtJinkai, txtZuidi, txtZuigao, txtChengjiaoe, txtChengjiaoliang, txtRelationInfo;
	private ListView lstHistoryReports;
	private CompanyReportsAdapter companyReportsAdapter;
	
	/**
	 * Written by onDoing and read by the completion handler; each stays null when its service
	 * returns nothing.
	 */
	private JSONObject objFinancialDetail;
	private JSONObject objCompanyDetail;
	
	/**
	 * Fetches the quote first, then the company detail, both by the same stock code.
	 */
	private DoWorkHandler doLoadDetail = new DoWorkHandler() {
		@Override
		public void onDoing() {
			objFinancialDetail = PortfolioService.getFinancialDetail2(financialCode);
			
			objCompanyDetail = SurveyMasterService.getCompanyDetail(financialCode);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler doLoadDetailComplete = new Handler() {
		// Acts only on message code 1.
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				try {
					// Without a quote, the company detail is ignored and the list shows its
					// no-data row.
					if (objFinancialDetail == null) {
						toastShortMessage("暂时无法获取个股详情，请稍后再试！");
						
						displayListNoData(lstHistoryReports);
					} else {
						// getString throws on any missing key, so one absent field skips every
						// later update in the empty catch.
						txtZuoshou.setText("昨　收：" + AppUtil.getDecimalText(objFinancialDetail.getString("yesterPrice")));
						txtJinkai.setText("今　开：" + AppUtil.getDecimalText(objFinancialDetail.getString("todayPrice")));
						txtZuidi.setText("最　低：" + AppUtil.getDecimalText(objFinancialDetail.getString("lowestBargain")));
						txtZuigao.setText("最　高：" + AppUtil.getDecimalText(objFinancialDetail.getString("heighestBargain")));
						
						// Sum and volume are shown in units of 10,000 (万). A sum of 1234567
						// becomes 123.4567 before formatting with the "0" pattern.
						double bargainSum = AppUtil.getDecimalValue(objFinancialDetail.getString("bargainSum"));
						double bargainVolume = AppUtil.getDecimalValue(objFinancialDetail.getString("bargainVolume"));
						
						txtChengjiaoe.setText("成交额：" + AppUtil.getDecimalText(bargainSum / 10000, "0") + "万");
						txtChengjiaoliang.setText("成交量：" + AppUtil.getDecimalText(bargainVolume / 10000, "0") + "万");
						
						// A missing "surveys" key throws and skips the remaining updates,
						// including the relation text. Without a company detail no reports show.
						JSONArray array = objCompanyDetail == null ? null : objCompanyDetail.getJSONArray("surveys");
						if (array != null && array.length() != 0) {
							companyReportsAdapter = new CompanyReportsAdapter(FinancialDetailActivity.this, array, null, null, 5);
							lstHistoryReports.setAdapter(companyReportsAdapter);
						} else {
							displayListNoData(lstHistoryReports);
						}
						
						//暂时无内容
						txtRelationInfo.setText("暂无内容");
					}
				} catch (JSONException e) {}
				
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras must be read before loadFinancialDetail, which writes them to views and
		// passes the code to the services.
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		financialCode = intent.getStringExtra("FCode");
		financialName = intent.getStringExtra("FName");
		
		setNavigationTitle(financialName);
		
		loadFinancialDetail();
		
		// Registers this screen in AppContext so other screens can reach it.
		AppContext.setFinancialDetailActivity(this);
	}
	
	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_financialdetail2);
	}

	@Override
	protected void loadViews() {
		// Lets the navigation base bind its own views before this screen's fields are looked up.
		super.loadViews();
		
		txtCode = (TextView)findViewById(R.id.txtCode);
		txtName = (TextView)findViewById(R.id.txtName);
		txtZuoshou = (TextView)findViewById(R.id.txtZuoshou);
		txtJinkai = (TextView)findViewById(R.id.txtJinkai);
		txtZuidi = (TextView)findViewById(R.id.txtZuidi);
		txtZuigao = (TextView)findViewById(R.id.txtZuigao);
		txtChengjiaoe = (TextView)findViewById(R.id.txtChengjiaoe);
		txtChengjiaoliang = (TextView)findViewById(R.id.txtChengjiaoliang);
		lstHistoryReports = (ListView)findViewById(R.id.lstHistoryReports);
		txtRelationInfo = (TextView)findViewById(R.id.txtRelationInfo);
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
	}
	
	/**
	 * Assumes loadViews has bound txtCode, txtName and lstHistoryReports; the loading row stays
	 * until the handler replaces it.
	 */
	private void loadFinancialDetail() {
		txtCode.setText(financialCode);
		txtName.setText(financialName);
		
		displayListLoading(lstHistoryReports);
		
		BackgroundWorker worker = new BackgroundWorker(doLoadDetail, doLoadDetailComplete);
		worker.runWorkerAsync(this);
	}
}
