/*
 * Shows the report files for the record named by the Id intent extra. For type 0 they come from
 * the reports array of a company detail; for type 1 they are fetched directly as a report list.
 * Nothing is fetched unless ReportStatus is the report-period label; otherwise the no-data view
 * shows. The completion handler lets only a logged-in user see the list and offers login or
 * purchase through the main activity. afterUserLogin and afterBoughtFunctions rerun the same load.
 */
package com.rallaren.wealthmall.report;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.ReportFileAdapter;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.SurveyMasterService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名：ReportFileListActivity
 * @描述：报告列表
 */
public class ReportFileListActivity extends BaseNavigationActivity {


    private ListView lstFiles;
    private RelativeLayout layContainer;
    private ReportFileAdapter reportFileAdapter;
    /**
     * 报告列表操作类别： 0：公司- 报告列表 1:报告-报告内容
     */
    private int reportFileType;
    private String reportStatus;
    private String recordId;
    private JSONArray arrayReportFiles;

    private JSONObject objData;
    /**
     * Fills objData for type 0 or arrayReportFiles for type 1; the handler reads whichever one the
     * type selects.
     */
    private DoWorkHandler doLoadData = new DoWorkHandler() {
        @Override
        public void onDoing() {
            if (reportFileType == 0) {
                objData = SurveyMasterService.getCompanyDetail(recordId);
            } else if (reportFileType == 1) {
                arrayReportFiles = SurveyMasterService.getReports(recordId);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler doLoadDataComplete = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (reportFileType == 0) {
                        try {
                            // For type 0 the file list is pulled out of the company detail; a
                            // missing reports key is ignored and leaves the array as it was, which
                            // is null on the first load.
                            arrayReportFiles = objData.getJSONArray("reports");
                        } catch (JSONException e) {
                        }
                    }
                    // Login is checked before the data, so a logged-out user sees the login prompt
                    // even when files came back. A logged-in user with no files sees the purchase
                    // prompt, so an empty list is treated as missing permission.
                    if (AppContext.getCurrentUserId() == null) {
                        displayListRequiredLogin(lstFiles, "对不起，您没有查看报告内容的权限， " + "点击此处登录");
                    } else if (arrayReportFiles != null && arrayReportFiles.length() != 0) {
                        reportFileAdapter = new ReportFileAdapter(ReportFileListActivity.this, arrayReportFiles);
                        lstFiles.setAdapter(reportFileAdapter);
                    } else {
                        displayListNoPermission(lstFiles, "对不起，您没有查看" + "报告内容的权限，请点击此处购买");
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        reportFileType = getIntent().getIntExtra("ReportFileType", 0);
        reportStatus = getIntent().getStringExtra("ReportStatus");
        recordId = getIntent().getStringExtra("Id");

        setNavigationTitle("报告列表");

        // ReportStatus must be present: if the extra is missing, getStringExtra returns null and
        // this call throws.
        if (!reportStatus.equals("报告期")) {
            displayListNoData(lstFiles);
        } else {
            loadReportFiles();
        }

        AppContext.setReportFileListActivity(this);
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_reportfile);
    }

    @Override
    protected void loadViews() {
        super.loadViews();
        lstFiles = (ListView) findViewById(R.id.lstFiles);
        layContainer = (RelativeLayout) findViewById(R.id.layContainer);
        addLoadingViewToSelf();
    }

    @Override
    protected void addListenerToViews() {
        super.addListenerToViews();
        lstFiles.setOnItemClickListener(new SetItemClickListener());
    }

    @Override
    protected void onClickNavigationBarOtherButton() {
        backWithAnim();
    }

    private void loadReportFiles() {
        displayListLoading(lstFiles);
        BackgroundWorker worker = new BackgroundWorker(doLoadData, doLoadDataComplete);
        worker.runWorkerAsync(this);
    }

    /**
     * Public wrappers that let other classes show and hide the base class's loading overlay.
     */
    public void displayDownloading(String text) {
        super.displayLoading(text);
    }

    public void hideDownloading() {
        super.hideLoading();
    }

    @Override
    protected void afterUserLogin() {
        // Mirrors onCreate, so after a login the list is loaded again only for the report-period
        // status.
        if (!reportStatus.equals("报告期")) {
            displayListNoData(lstFiles);
        } else {
            loadReportFiles();
        }
    }

    @Override
    protected void afterBoughtFunctions() {
        // After a purchase the list reloads without checking the status again.
        loadReportFiles();
    }
    private class SetItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row tag decides the action: login opens the login screen and nopermission opens
            // the purchase screen, both with this activity passed along; nodata rows do nothing.
            if (view.getTag() != null) {
                String cTag = view.getTag().toString();
                if (cTag.equals("login")) {
                    toastShortMessage("请先登录");
                    AppContext.getMainActivity().showUserLogin(ReportFileListActivity.this);
                } else if (cTag.equals("nopermission")) {
                    AppContext.getMainActivity().showBuyFunctions(ReportFileListActivity.this);
                } else if (cTag.equals("nodata")) {
                }
            }
        }
    }
}
