/*
 * Shows a list of reports through a ReportsAdapter that is fed a locally built list of empty
 * strings, with no loading step. loadCRData runs from onCreate and binds the adapter to
 * lstReports, so loadViews must have found the list first.
 */
package com.rallaren.wealthmall.report;

import android.os.Bundle;
import android.widget.ListView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.ReportsAdapter;
import com.rallaren.wealthmall.base.BaseActivity;

import java.util.ArrayList;

public class ReportListActivity extends BaseActivity {

	private ListView lstReports;
	private ArrayList<String> arrayCompanyReports;
	private ReportsAdapter reportsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadCRData();
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_reportlist);
	}

	@Override
	protected void loadViews() {
		lstReports = (ListView) findViewById(R.id.lstReports);
	}

	@Override
	protected void addListenerToViews() {

	}

	private void loadCRData() {
		arrayCompanyReports = new ArrayList<String>();
		// i takes only the value 1, so the loop adds exactly one empty string and the adapter gets
		// one row.
		for (int i = 1; i < 2; i++) {
			arrayCompanyReports.add("");
		}

		reportsAdapter = new ReportsAdapter(ReportListActivity.this, arrayCompanyReports);
		lstReports.setAdapter(reportsAdapter);
	}

}
