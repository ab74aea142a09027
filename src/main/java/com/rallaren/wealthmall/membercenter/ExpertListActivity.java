/*
 * Shows a two-pane expert directory: the left list holds categories from
 * UserService.queryExpertList("0"), and the right list holds a paged expert list from
 * UserService.queryUserInfoList. Each load pairs a DoWorkHandler with a Handler in a
 * BackgroundWorker. The work step stores its result in a field (arrayCategory, arrayExpertList,
 * errorMsg), and the Handler reads that field when it handles the message. Choosing a category
 * sets tzldFlag and currentData and reloads from page 1. The load-more footer and pull-to-refresh
 * move currentPageIndex, which the next query sends and the completion handler uses to decide
 * between rebuilding and appending.
 */
package com.rallaren.wealthmall.membercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.ExpertCategoryAdapter;
import com.rallaren.wealthmall.adapter.ExpertDetailAdapter;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.control.ListViewEx;
import com.rallaren.wealthmall.forecast.IAInfoActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.UserService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertListActivity extends BaseNavigationActivity {
    private ListView leftlist;
    private ListViewEx rightlist;
    /**
     * Sent as the second filter argument of queryUserInfoList: "1" only when the second category
     * row is chosen, empty otherwise.
     */
    private String tzldFlag ="";
    /**
     * Selected category whose userId narrows the expert query; null for the two fixed rows at the
     * top of the left list.
     */
    private JSONObject currentData;
    /**
     * 1-based page number sent to the service. Load-more increments it, and an empty later page
     * steps it back.
     */
    private int currentPageIndex = 1;
    private JSONArray arrayCategory;
    private JSONArray arrayExpertList;
    private ExpertCategoryAdapter leftListAdapter;
    private ExpertDetailAdapter rightAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance globally; the workers and the expert row click fetch the
        // activity back through AppContext.getExpertListActivity().
        AppContext.setExpertListActivity(this);
    }
    @Override
    protected void setRootView() {
        super.setRootView();
        this.setContentView(R.layout.activity_mainbak);
    }

    @Override
    protected void loadViews() {
        super.loadViews();
        leftlist = (ListView) this.findViewById(R.id.leftlist);
        rightlist = (ListViewEx) this.findViewById(R.id.rightlist);
        // Both panes start loading together: categories here, and page 1 of the unfiltered expert
        // list through setDefault.
        loadCategory();
        setDefault();
    }
    @Override
    protected void addListenerToViews() {
        super.addListenerToViews();
    }

    private void loadCategory() {
        AppUtil.doLog("正在下载数据");
        BackgroundWorker bgworker = new BackgroundWorker(doLoadData, doLoadDataComplete);
        bgworker.runWorkerAsync(AppContext.getExpertListActivity());
    }

    /**
     * Failure text from the category query; once set, the completion handler shows it in a toast
     * instead of filling the list.
     */
    private String errorMsg;
    /**
     * Fetches categories with argument "0"; an exception's message is kept in errorMsg for the
     * handler to report.
     */
    private DoWorkHandler doLoadData = new DoWorkHandler() {
        @Override
        public void onDoing() {
            try {
                arrayCategory = UserService.queryExpertList("0");
        } catch (Exception e) {
            errorMsg = e.getMessage();
        }
    }
};


    @SuppressLint("HandlerLeak")
    private Handler doLoadDataComplete = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A stored error takes precedence over any data, so a failed query never fills the
            // left list.
            if (errorMsg != null) {
                toastShortMessage("错误信息：" + errorMsg);
            }else if (arrayCategory != null) {
                switch (msg.what) {
                    case 1:
                        // Appends two placeholder entries. The click listener below treats rows 0
                        // and 1 as fixed filters and row p ≥ 2 as element p−2. With three
                        // categories the array grows to five, and row 4 picks element 2.
                        arrayCategory.put("null");
                        arrayCategory.put("null");
                        if (leftListAdapter == null) {
                            leftListAdapter = new ExpertCategoryAdapter(ExpertListActivity.this, arrayCategory);
                            leftlist.setAdapter(leftListAdapter);
                        } else {
                            leftListAdapter.resetData(arrayCategory);
                            leftlist.setAdapter(leftListAdapter);
                        }
                        leftlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    // Row 0 clears every filter, row 1 sets tzldFlag "1", and any
                                    // later row selects a category object by offset 2.
                                    if (position == 0) {
                                        tzldFlag = "";
                                        currentData = null;
                                    } else if (position == 1) {
                                        tzldFlag = "1";
                                        currentData = null;
                                    } else {
                                        tzldFlag = "";
                                        currentData = (JSONObject) arrayCategory.get(position - 2);
                                    }
                                } catch (JSONException e) {

                                }
                                // Any selection restarts at page 1, so the right list is rebuilt
                                // rather than appended to.
                                currentPageIndex = 1;
                                loadFinancialInfo();
                            }
                        });
                        break;
                    case 2:
                        AppUtil.doLog("加载预测列表异常");
                }
            }
        }
    };

    /**
     * Public reload from the first page. loadFinancialInfo below keeps the current page, which the
     * load-more footer relies on.
     */
    public void referchFinancialInfo() {
        AppUtil.doLog("正在下载数据");
        currentPageIndex = 1;
        BackgroundWorker bgworker = new BackgroundWorker(doLoadFinancialData, doLoadFinancialDataComplete);
        bgworker.runWorkerAsync(AppContext.getExpertListActivity());
    }

    public void loadFinancialInfo() {
        AppUtil.doLog("正在下载数据");
        BackgroundWorker bgworker = new BackgroundWorker(doLoadFinancialData, doLoadFinancialDataComplete);
        bgworker.runWorkerAsync(AppContext.getExpertListActivity());
    }

    private DoWorkHandler doLoadFinancialData = new DoWorkHandler() {
        @Override
        public void onDoing() {
            try {

                // Without a selected category the userId filter is empty, and the page size is
                // fixed at 50. A JSONException leaves arrayExpertList holding its previous value.
                String userId = currentData != null ? currentData.getString("userId") : "";
                arrayExpertList = UserService.queryUserInfoList("IA", tzldFlag, userId, "", "", currentPageIndex + "", "50");

            } catch (JSONException e) {

            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler doLoadFinancialDataComplete = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Three outcomes. A first load with nothing returned and no adapter shows the
                    // empty view. An empty later page marks the end, so the page steps back (3 →
                    // 2) and the next load-more asks for page 3 again. Anything else renders the
                    // rows.
                    if (arrayExpertList == null && currentPageIndex == 1 && rightAdapter == null) {
                        rightlist.removeFooterView();
                        displayListNoData(rightlist);
                    } else if (currentPageIndex != 1 && (arrayExpertList == null || arrayExpertList.length() == 0)) {
                        currentPageIndex--;
                        rightlist.removeFooterView();
                        toastShortMessage("已到最后一页");
                    } else {
                        try {
                            if (rightAdapter == null) {
                                // Pull-to-refresh is wired only while no adapter exists, so it is
                                // attached once, and it reloads page 1.
                                rightlist.setOnRefreshListener(new ListViewEx.OnRefreshListener() {
                                    @Override
                                    public void onRefresh() {
                                        currentPageIndex = 1;
                                        loadFinancialInfo();
                                    }
                                });
                            }
                            // A first load or a page-1 load builds a fresh adapter. Later pages go
                            // through resetData on the existing one.
                            if (rightAdapter == null || currentPageIndex == 1) {
                                // && binds tighter than ||, so this reads as "rows were returned"
                                // or "not on page 1".
                                if (arrayExpertList != null && arrayExpertList.length() != 0 || currentPageIndex != 1) {
                                    rightlist.initFooterView();
                                    rightlist.setOnLoadMoreListenerListener(OnClickLoadMore);
                                    rightAdapter = new ExpertDetailAdapter(ExpertListActivity.this, arrayExpertList);
                                    rightlist.setAdapter(rightAdapter);
                                    rightlist.onLoadMoreComplete();

                                    rightlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Opens the chosen expert's detail screen with its id
                                            // and nickname. A row lacking either key throws a
                                            // JSONException before startActivity, so nothing
                                            // opens.
                                            JSONObject objCurrent = (JSONObject) rightAdapter.getItem(position);
                                            try {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("ForecasterId", objCurrent.getString("id"));
                                                bundle.putString("ForecasterName", objCurrent.getString("nickname"));
                                                Intent intent = new Intent(AppContext.getExpertListActivity(), IAInfoActivity.class);
                                                intent.putExtras(bundle);
                                                AppContext.getExpertListActivity().startActivity(intent);
                                            } catch (JSONException e) {

                                            }
                                        }
                                    });
                                } else {
                                    rightlist.removeFooterView();
                                    displayListNoData(rightlist);
                                }
                            } else {
                                // The second argument tells the adapter whether this is a later
                                // page: true for page 2 and up.
                                rightAdapter.resetData(arrayExpertList, currentPageIndex > 1);
                                rightlist.onLoadMoreComplete();
                            }

                            // Ends the refresh indicator only for page-1 loads, which is what both
                            // refresh and category changes request.
                            if (currentPageIndex == 1) {
                                rightlist.onRefreshComplete();
                            }
                        } catch (Exception ex) {

                        }
                    }
                    break;
                case 2:
                    AppUtil.doLog("加载预测列表异常");
            }
        }
    };

    private void setDefault() {
        this.loadFinancialInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * Footer action for the next page. If that page comes back empty, the completion handler rolls
     * currentPageIndex back.
     */
    private View.OnClickListener OnClickLoadMore = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            currentPageIndex = currentPageIndex + 1;
            loadFinancialInfo();
        }
    };

}
