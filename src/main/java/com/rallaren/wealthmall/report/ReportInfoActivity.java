/*
 * Shows the details screen as one list built from three JSON report arrays, which are loaded away
 * from the view code and then bound to a CompanyReportsAdapter. initData shows a loading state in
 * lstReports and hands doLoadReportData and doLoadReportComplete to a BackgroundWorker. The
 * worker's onDoing fills the three array fields, and the handler reads those same fields to build
 * the adapter. onCreate and afterUserLogin both start this load. Taps on rows are routed by the
 * tapped view's tag.
 */
package com.rallaren.wealthmall.report;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.CompanyReportsAdapter;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.SurveyMasterService;

import org.json.JSONArray;

public class ReportInfoActivity extends BaseNavigationActivity {

	private ListView lstReports;
	private JSONArray arrayCompanyReports;
	private JSONArray arrayFCompanyReports;
	private JSONArray arraySCompanyReports;
	private CompanyReportsAdapter companyReportsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setNavigationTitle("报告详情");

		// lstReports must already be assigned by loadViews at this point, because initData passes
		// it to displayListLoading.
		initData();
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_reportinfo);
	}

	@Override
	protected void loadViews() {
		super.loadViews();
		lstReports = (ListView) findViewById(R.id.lstReports);
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();

		lstReports.setOnItemClickListener(new ReportItemClickListener());

	}

	public void initData() {
		displayListLoading(lstReports);

		BackgroundWorker worker = new BackgroundWorker(doLoadReportData,
				doLoadReportComplete);
		worker.runWorkerAsync(this);
	}

	@Override
	protected void afterUserLogin() {
		initData();
	}

	/**
	 * Writes the three array fields that the handler later reads, so the adapter must only be
	 * built after onDoing has finished.
	 */
	private DoWorkHandler doLoadReportData = new DoWorkHandler() {

		@Override
		public void onDoing() {
			arrayCompanyReports = new JSONArray();
			// The current company report becomes the single element of this array.
			arrayCompanyReports.put(AppContext.getCurrentCompanyReport());

			// Fetches the first page of the supported reports of every status.
			arraySCompanyReports = SurveyMasterService.getSupportedReports("all", 1);

			arrayFCompanyReports = SurveyMasterService.getFavReports("all");
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doLoadReportComplete = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only message code 1 builds and binds the adapter; any other code leaves the loading
			// state in place.
			case 1:
				companyReportsAdapter = new CompanyReportsAdapter(
						ReportInfoActivity.this, arrayCompanyReports,
						arraySCompanyReports, arrayFCompanyReports,
						4);
				lstReports.setAdapter(companyReportsAdapter);

				break;
			default:
				break;
			}
		}
	};

	private class ReportItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Rows whose view has no tag are ignored.
			if (view.getTag() == null) {
				return;
			}
			String cTag = view.getTag().toString();
			// A "login" row asks the user to sign in, and afterUserLogin reruns initData when it
			// is called.
			if (cTag.equals("login")) {
				toastShortMessage("请先登录");
				AppContext.getMainActivity().showUserLogin(
						ReportInfoActivity.this);
			} else if (cTag.equals("nodata")) {
			} else if (cTag.equals("loading")) {
			}
		}

	}
}
