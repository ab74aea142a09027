/*
 * Shows a list of companies fetched from SurveyMasterService.getCompanyList(1). onCreate puts the
 * list into its loading state, then starts a BackgroundWorker with the fetch handler. The
 * completion Handler binds the result through CompanyAdapter or shows the no-data view. The
 * fetched array is kept in a field, which is how the background step passes its result to the
 * message handler.
 */
package com.rallaren.wealthmall.report;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.CompanyAdapter;
import com.rallaren.wealthmall.base.BaseActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.SurveyMasterService;

import org.json.JSONArray;

/**
 * @类名：CompanyListActivity
 * @描述：公司列表
 */
public class CompanyListActivity extends BaseActivity {


    private ListView lstCompany;
    private CompanyAdapter companyAdapter;

    /**
     * 加载公司调研列表
     */
    private JSONArray arrayCompanies;
    /**
     * Runs the fetch and only stores the result; all view work is left to the completion handler.
     */
    private DoWorkHandler doLoadComapnyData = new DoWorkHandler() {
        @Override
        public void onDoing() {
            arrayCompanies = SurveyMasterService.getCompanyList(1);
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler doLoadComapnyDataComplete = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A null result and an empty array both end in the no-data view, so a failed
                    // fetch looks the same as an empty list.
                    if (arrayCompanies != null && arrayCompanies.length() != 0) {
                        companyAdapter = new CompanyAdapter(CompanyListActivity.this, arrayCompanies);
                        lstCompany.setAdapter(companyAdapter);
                    } else {
                        displayListNoData(lstCompany);
                    }
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // loadData touches lstCompany, which loadViews must already have set before this call.
        loadData();

        AppContext.setCompanyListActivity(this);

    }
    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_companylist);
    }
    @Override
    protected void loadViews() {
        lstCompany = (ListView) findViewById(R.id.lstCompany);
    }
    @Override
    protected void addListenerToViews() {

    }

    private void loadData() {
        displayListLoading(lstCompany);
        BackgroundWorker worker = new BackgroundWorker(doLoadComapnyData, doLoadComapnyDataComplete);
        worker.runWorkerAsync(this);
    }
}
