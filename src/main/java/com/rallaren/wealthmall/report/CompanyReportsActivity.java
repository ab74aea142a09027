/*
 * Lists company survey reports in one of four modes, chosen by the DisplayType intent extra: all
 * reports, supported ones, followed ones, or the report-period list. loadCRData starts a
 * BackgroundWorker whose DoWorkHandler fetches arrays from SurveyMasterService into fields. The
 * completion Handler turns those fields into a new CompanyReportsAdapter, a data reset, or a
 * no-data or login prompt. currentReportStatus is shared by the filter buttons, which change it
 * and reload, and by the fetch, which passes it to the service. A filter panel slides open and
 * closed over the filter button.
 */
package com.rallaren.wealthmall.report;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.CompanyReportsAdapter;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.control.ListViewEx;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.SurveyMasterService;

import org.json.JSONArray;

/**
 * @类名：CompanyReportsActivity
 * @描述：公司调研报告列表
 */
public class CompanyReportsActivity extends BaseNavigationActivity {


    private ListViewEx lstReports;
    private ImageButton btnReportFilter;
    private Button btnBaogaoqi;
    private ImageButton btnHide;
    private LinearLayout layReportFilter;
    /*
  公司调研界面提醒
   */
    private RelativeLayout layTips;
    /*
    0：全部， 1：我支持的， 2：关注的调研， 3：报告期
     */
    private int displayType;
    /*
       当前加载的报告状态。
    */
    private String currentReportStatus = "众筹中";
    /**
     * Null until a load returns rows, and set back to null when a load returns none; the
     * completion handler uses this null to choose between building a new adapter and resetting
     * data.
     */
    private CompanyReportsAdapter companyReportsAdapter;
    /**
     * 加载公司调研
     */

    private JSONArray arraySCompanyReports;
    private JSONArray arrayCompanyReports;
    private JSONArray arrayFCompanyReports;
    /**
     * Runs the fetch for the current mode. Mode 0 makes three calls: the main list by
     * currentReportStatus, plus the supported and followed lists with status all, which the
     * adapter gets alongside. Modes 1 and 2 pass currentReportStatus to the supported or followed
     * call. Mode 3 always asks for the report-period list, whatever the filter holds. Any other
     * displayType leaves every array unchanged.
     */
    private DoWorkHandler doLoadReportData = new DoWorkHandler() {
        @Override
        public void onDoing() {
            if (displayType == 0) {
                arrayCompanyReports = SurveyMasterService.getReportList(currentReportStatus);
                arraySCompanyReports=SurveyMasterService.getSupportedReports("all",1);
                arrayFCompanyReports=SurveyMasterService.getFavReports("all");
            } else if (displayType == 1) {
                arrayCompanyReports = SurveyMasterService.getSupportedReports(currentReportStatus,1);
            } else if (displayType == 2) {
                arrayCompanyReports = SurveyMasterService.getFavReports(currentReportStatus);
            } else if(displayType==3){
                arrayCompanyReports = SurveyMasterService.getReportList("报告期");
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler doLoadReportComplete = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    AppUtil.doLog("加载众筹调研列表完成");
                    // On the first load, pull-to-refresh is set up and the adapter is created.
                    // Later loads with rows only reset the adapter's data. An empty result leaves no
                    // adapter, so the next load takes this branch again.
                    if (companyReportsAdapter == null || arrayCompanyReports == null || arrayCompanyReports.length() == 0) {
                        // Set again on each load that takes this branch; every pull calls
                        // loadCRData, which reruns the same fetch for the current mode and status.
                        lstReports.setOnRefreshListener(new ListViewEx.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                loadCRData();

                            }
                        });
                        if (arrayCompanyReports != null && arrayCompanyReports.length() != 0) {
                            companyReportsAdapter = new CompanyReportsAdapter(CompanyReportsActivity.this, arrayCompanyReports,arraySCompanyReports,arrayFCompanyReports,displayType);
                            lstReports.setAdapter(companyReportsAdapter);
                        } else {
                            companyReportsAdapter = null;
                            // Mode 0 and mode 3 lists don't depend on the user, so an empty one
                            // means no data. In modes 1 and 2, an empty list with no login key
                            // shows the login prompt instead; the item click listener opens the
                            // login screen for a row tagged login.
                            if (displayType == 0 || displayType == 3 || (AppContext.getCurrentLoginKey() != null)) {
                                displayListNoData(lstReports);
                            } else {
                                displayListRequiredLogin(lstReports);
                            }
                        }
                    } else {
                        // Keeps the existing adapter and hands it the fresh arrays; outside mode 0
                        // the supported and followed arrays are whatever earlier loads left.
                        companyReportsAdapter.resetData(arrayCompanyReports,arraySCompanyReports,arrayFCompanyReports,false);
                    }
                    // Ends the pull-to-refresh state on every success path, including the first
                    // load.
                    lstReports.onRefreshComplete();
                    break;
                // A failure ends the pull-to-refresh indicator; the list keeps whatever it showed before.
                case 2:
                    AppUtil.doLog("加载众筹调研列表异常");
                    lstReports.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra defaults to 0, the all-reports list. Types 1 and 2 query by English status
        // keys, as their filter does, while types 0 and 3 use the Chinese labels.
        displayType = getIntent().getIntExtra("DisplayType", 0);
        currentReportStatus="众筹中";
        if (displayType == 1 || displayType == 2) {
            currentReportStatus = "crowdfund";
        }
        if (displayType == 0) {
            AppContext.setAllCReportListActivity(this);
        } else if (displayType == 1) {
            // btnBaogaoqi must already be bound by loadViews at this point. Only modes 1 and 2
            // show the report-period filter here; in mode 0 it keeps its layout visibility, and
            // the slide animation skips it.
            btnBaogaoqi.setVisibility(View.VISIBLE);
            AppContext.setMyReportListActivity(this);
        } else if (displayType == 2) {
            btnBaogaoqi.setVisibility(View.VISIBLE);
            setNavigationTitle("已关注的调研报告");
            AppContext.setFavReportListActivity(this);
        }
        /* 展示调研界面提醒 */
        if (displayType == 0 && AppContext.isFirstUseEnter()) {
            // The tips overlay stays until it is tapped; onClickButton then hides it.
            layTips.setVisibility(View.VISIBLE);
        }

        /* 设置导航栏 */
        setNavigationBarEnabled(displayType == 2);

        // The first load; later loads come from pull-to-refresh and from filter changes.
        loadCRData();
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_companyreports);
    }

    @Override
    protected void loadViews() {
        super.loadViews();
        lstReports = (ListViewEx) findViewById(R.id.lstReports);
        btnReportFilter = (ImageButton) findViewById(R.id.btnReportFilter);
        btnBaogaoqi = (Button) findViewById(R.id.btnBaogaoqi);
        btnHide = (ImageButton) findViewById(R.id.btnHide);
        layReportFilter = (LinearLayout) findViewById(R.id.layReportFilter);
        layTips=(RelativeLayout)findViewById(R.id.layTips);
    }

    @Override
    protected void addListenerToViews() {
        super.addListenerToViews();
        lstReports.setOnItemClickListener(new ReportItemClickListener());

        btnReportFilter.setOnClickListener(onClickButton);
        btnHide.setOnClickListener(onClickButton);
        layTips.setOnClickListener(onClickButton);
        // Only children whose class is exactly Button get the filter listener, because the check
        // compares classes rather than using instanceof; subclasses and other views are skipped.
        for (int i = 0; i < layReportFilter.getChildCount(); i++) {
            View objChild = layReportFilter.getChildAt(i);
            if (objChild.getClass() == Button.class) {
                Button btnST = (Button) objChild;
                btnST.setOnClickListener(onClickReportFilterButton);
            }
        }
    }

    private View.OnClickListener onClickButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnReportFilter:
                    displayReportFilter(true);
                    break;
                case R.id.btnHide:
                    displayReportFilter(false);
                    break;
                case R.id.layTips:
                    layTips.setVisibility(View.GONE);
                    break;
            }
        }
    };
    /**
     * 设置报告筛选按钮点击事件
     */
    private View.OnClickListener onClickReportFilterButton = new View.OnClickListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            // Resets every filter button to the unselected color, then highlights the tapped one,
            // so only the tapped one shows as selected.
            for (int i = 0; i < layReportFilter.getChildCount(); i++) {
                View objChild = layReportFilter.getChildAt(i);
                if (objChild.getClass() == Button.class) {
                    Button btnST = (Button) objChild;
                    btnST.setTextColor(getResources().getColor(R.color.sorttype_textcolor_unselected));
                }
            }

            Button btnCurrent = (Button) v;
            btnCurrent.setTextColor(getResources().getColor(R.color.sorttype_textcolor_selected));

            // This default applies to any id not matched below. Each case maps one filter to the
            // Chinese status for modes 0 and 3, or to the English key for modes 1 and 2; for
            // example, tapping btnDiaoyan in mode 2 gives survey.
            String newStatus =  "众筹中";
            if (displayType == 1 || displayType == 2) {
                newStatus = "crowdfund";
            }
            switch (v.getId()) {
                case R.id.btnZhongchou:
                    newStatus =  "众筹中";
                    if (displayType == 1 || displayType == 2) {
                        newStatus = "crowdfund";
                    }
                    break;
                case R.id.btnDiaoyan:
                    newStatus = "调研中";
                    if (displayType == 1 || displayType == 2) {
                        newStatus = "survey";
                    }
                    break;
                case R.id.btnBaogaoqi:
                    newStatus = "报告期";
                    if (displayType == 1 || displayType == 2) {
                        newStatus = "finish";
                    }
                    break;
            }
            // 关闭筛选框

            displayReportFilter(false);

            // Tapping the filter already in use only closes the panel; a reload happens only when
            // the status actually changes.
            if (!currentReportStatus.equals(newStatus)) {
                currentReportStatus = newStatus;
                loadCRData();
            }
        }
    };

    /**
     * The panel's full open width, measured on first use and then cached; 0 means it has not been
     * measured yet.
     */
    private int reportFilterWidth = 0;

    /**
     * 显示/关闭筛选框
     */
    @SuppressLint("NewApi")
    private void displayReportFilter(boolean display) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (reportFilterWidth == 0) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layReportFilter.getLayoutParams();
                // Adds the left margin twice; for example, a 300 px panel with a 10 px left margin
                // gives 320.
                reportFilterWidth = AppUtil.getWidth(layReportFilter) + lp.leftMargin * 2;
            }
            if (display) {
                layReportFilter.setVisibility(View.VISIBLE);
            } else {
                btnReportFilter.setVisibility(View.VISIBLE);
            }
            // Children are hidden while the width animates and shown again when the animation
            // ends; in mode 0 the report-period button is left out both times.
            for (int i = 0; i < layReportFilter.getChildCount(); i++) {
                View objChild = layReportFilter.getChildAt(i);
                if (!(objChild.getId() == R.id.btnBaogaoqi && displayType == 0)) {
                    objChild.setVisibility(View.INVISIBLE);
                }
            }

            int minWidth = AppUtil.getWidth(btnReportFilter);
            // Animates the panel width from the filter button's width up to the full width when
            // opening, and back down when closing.
            ValueAnimator animSortType = ValueAnimator.ofFloat(display ? minWidth : reportFilterWidth, display ? reportFilterWidth : minWidth);
            animSortType.setDuration(250);
            animSortType.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = Float.parseFloat(animation.getAnimatedValue().toString());
                    RelativeLayout.LayoutParams lpNew = (RelativeLayout.LayoutParams) layReportFilter.getLayoutParams();
                    lpNew.width = (int) value;
                    layReportFilter.setLayoutParams(lpNew);
                    // Alpha follows the width as a share of the full width. For example, at 160 of
                    // 320 px the panel and the filter button are both at 0.5; at full width the
                    // button is fully transparent.
                    layReportFilter.setAlpha(value / reportFilterWidth);
                    btnReportFilter.setAlpha(1 - value / reportFilterWidth);
                }
            });
            animSortType.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Closing ends with the panel GONE and the filter button shown; opening ends
                    // with the button INVISIBLE and the children visible again.
                    if (!display) {
                        btnReportFilter.setVisibility(View.VISIBLE);
                        layReportFilter.setVisibility(View.GONE);
                    } else {
                        btnReportFilter.setVisibility(View.INVISIBLE);
                        for (int i = 0; i < layReportFilter.getChildCount(); i++) {
                            View objChild = layReportFilter.getChildAt(i);
                            if (!(objChild.getId() == R.id.btnBaogaoqi && displayType == 0)) {
                                objChild.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            animSortType.setInterpolator(new DecelerateInterpolator(2));
            animSortType.start();
        } else {
            // Without ValueAnimator the panel simply toggles; closing leaves it INVISIBLE rather
            // than GONE.
            if (!display) {
                btnReportFilter.setVisibility(View.VISIBLE);
                layReportFilter.setVisibility(View.INVISIBLE);
            } else {
                btnReportFilter.setVisibility(View.INVISIBLE);
                layReportFilter.setVisibility(View.VISIBLE);
            }
        }

    }

    public void loadCRData() {

        // The filter button is hidden in mode 3, whose fetch ignores the status.
        btnReportFilter.setVisibility(displayType == 3 ? View.GONE : View.VISIBLE);
        AppUtil.doLog("加载众筹调研列表");
        // The loading view is shown only while no adapter is attached, so a refresh over an
        // existing list keeps its rows on screen.
        if (lstReports.getAdapter() == null) {
            displayListLoading(lstReports);
        }
        BackgroundWorker worker = new BackgroundWorker(doLoadReportData, doLoadReportComplete);
        worker.runWorkerAsync(this);
    }

    private class ReportItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only rows tagged login do anything: they show a prompt and open the login screen
            // through the main activity; nodata and loading rows are ignored.
            if (view.getTag() != null) {
                String cTag = view.getTag().toString();
                if (cTag.equals("login")) {
                    toastShortMessage("请先登录");
                    AppContext.getMainActivity().showUserLogin(null);
                } else if (cTag.equals("nodata")) {
                } else if (cTag.equals("loading")) {
                }
            }
        }
    }
}
