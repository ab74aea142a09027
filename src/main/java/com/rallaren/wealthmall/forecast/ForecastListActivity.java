/*
 * Shows a paged list of forecasts whose source is chosen by the "ListType" intent extra, with sort
 * and industry filters, pull-to-refresh and load-more paging. Every load goes through
 * loadForecastData, which starts a BackgroundWorker that runs doLoadData to fill arrayForecast
 * from ForecastService and then hands off to doLoadDataComplete. The fields sort, industry,
 * listType and currentPageIndex are shared by the UI listeners, the worker and the handler, so
 * each caller sets them before it starts a load. The first non-empty result creates the
 * ForecastAdapter, and later results go through resetData. The sort button widens into a panel of
 * sort choices, and tapping a row opens ForecastDetailActivity for that stock.
 */
package com.rallaren.wealthmall.forecast;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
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
import com.rallaren.wealthmall.adapter.ForecastAdapter;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.control.ListViewEx;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.ForecastService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TargetApi lets lint accept the ValueAnimator and setAlpha calls in displaySortTypes, which also
 * checks the SDK level at run time and falls back to plain visibility changes.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ForecastListActivity extends BaseNavigationActivity {
    private ListViewEx lstForecast;
    private RelativeLayout layContainter;
    private Button btnIndustry;
    private ImageButton btnSortType;
    private ImageButton btnHide;
    private LinearLayout laySortType;
    private RelativeLayout layTips;
    private ForecastAdapter forecastAdapter;
    /**
     * The sort key sent to the service and passed to the adapter: "date" or "forecastNum", set by
     * the sort buttons.
     */
    private String sort = "date";
    /**
     * The industry code, "all" until loadForecastData(code, name) is called with a picked
     * industry.
     */
    private String industry = "all";
    /**
     * Values the code handles are "hotf", "tgyc", "myyc", "hycx", "OtherCreate" and
     * "SameForecast"; changeSetDataType can replace it later.
     */
    private String listType;
    private String otherUserName;
    /**
     * A 1-based page number. It is raised before a load-more request and lowered again when that
     * page comes back empty or fails.
     */
    private int currentPageIndex = 1;
    /**
     * Written by the worker and read by the completion handler. It holds only the most recently
     * fetched page.
     */
    private JSONArray arrayForecast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, because equals is called directly on the value.
        listType = getIntent().getStringExtra("ListType");

        if (listType.equals("hotf") || listType.equals("tgyc")) {
            // these list types need no extra setup
        } else if (listType.equals("myyc")) {
            // Registers this instance with AppContext as the my-forecast list.
            AppContext.setMyForecastListActivity(this);
        } else if (listType.equals("hycx")) {
            // The industry filter button is made visible only for the "hycx" list.
            btnIndustry.setVisibility(View.VISIBLE);
        } else if (listType.equals("myyc")) {
        } else if (listType.equals("OtherCreate")) {
            // The user name is used only for the title; the worker reads "OtherUserId" from the
            // same intent.
            otherUserName = getIntent().getStringExtra("OtherUserName");
            //显示用户昵称
            setNavigationTitle(otherUserName + "的预测");
            layContainter.setBackgroundResource(R.drawable.bg_repeat);
        } else if (listType.equals("SameForecast")) {
            setNavigationTitle("相同预测");
            layContainter.setBackgroundResource(R.drawable.bg_repeat);
        }
        // The first load uses page 1, sort "date" and industry "all" unless those were changed
        // above.
        loadForecastData();

        setNavigationBarEnabled(false);
        // Only the two lists that show another user's forecasts get an enabled navigation bar.
        if (listType.equals("OtherCreate") || listType.equals("SameForecast")) {
            setNavigationBarEnabled(true);
        } else {
            setNavigationBarEnabled(false);
        }
        // The tips overlay appears on first use of the "hotf" list, and tapping it hides it
        // through onClickButton.
        if (listType.equals("hotf") && AppContext.isFirstUseEnter()) {
            layTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_forecastlist);
    }

    @Override
    protected void loadViews() {
        super.loadViews();
        layContainter = (RelativeLayout) findViewById(R.id.layContainter);
        btnIndustry = (Button) findViewById(R.id.btnIndustry);
        lstForecast = (ListViewEx) findViewById(R.id.lstForecast);
        btnSortType = (ImageButton) findViewById(R.id.btnSortType);
        btnHide = (ImageButton) findViewById(R.id.btnHide);
        laySortType = (LinearLayout) findViewById(R.id.laySortType);
        layTips = (RelativeLayout) findViewById(R.id.layTips);
    }

    @Override
    protected void addListenerToViews() {
        super.addListenerToViews();
        lstForecast.setOnItemClickListener(new SetItemClickListener());
        btnIndustry.setOnClickListener(onClickButton);
        btnSortType.setOnClickListener(onClickButton);
        btnHide.setOnClickListener(onClickButton);
        layTips.setOnClickListener(onClickButton);
        for (int i = 0; i < laySortType.getChildCount(); i++) {
            View objChild = laySortType.getChildAt(i);
            // The exact class must be Button, so subclasses or other views inside laySortType get
            // no sort listener.
            if (objChild.getClass() == Button.class) {
                Button btnST = (Button) objChild;
                btnST.setOnClickListener(onClickSortTypeButton);
            }
        }
    }

    /**
     * One listener serves four views and dispatches on the view id.
     */
    private View.OnClickListener onClickButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnIndustry:
                    // The industry picker is blocked until the main activity finishes its first
                    // data cache. The picker is started through the main activity with the result
                    // code from ForecastQueryActivity.
                    if (!AppContext.getMainActivity().isInitComplete()) {
                        toastShortMessage("正在进行首次数据缓存，请稍候再进入");
                        break;
                    }
                    Intent intentIP = new Intent(AppContext.getMainActivity(), IndustriesPickerActivity.class);
                    AppContext.getMainActivity().displayActivityForResult(intentIP, ForecastQueryActivity.RESULT_FINISHINDUSTRYPICK);
                    break;
                case R.id.btnSortType:
                    displaySortTypes(true);
                    break;
                case R.id.btnHide:
                    displaySortTypes(false);
                    break;
                case R.id.layTips:
                    layTips.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private View.OnClickListener onClickSortTypeButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every Button in the panel is reset to the unselected colour before the tapped one is
            // highlighted.
            for (int i = 0; i < laySortType.getChildCount(); i++) {
                View objChild = laySortType.getChildAt(i);
                if (objChild.getClass() == Button.class) {
                    Button btnST = (Button) objChild;
                    btnST.setTextColor(getResources().getColor(R.color.sorttype_textcolor_unselected));
                }
            }
            Button btnCurrent = (Button) v;
            btnCurrent.setTextColor(getResources().getColor(R.color.sorttype_textcolor_selected));

            // Any id other than the two sort buttons keeps the default "date".
            String newSort = "date";
            switch (v.getId()) {
                case R.id.btnTimeSort:
                    newSort = "date";
                    break;
                case R.id.btnCountSort:
                    newSort = "forecastNum";
                    break;
            }
            displaySortTypes(false);

            // A reload happens only when the key changes. For example, with sort "date", tapping
            // the count button sets "forecastNum", resets the page to 1 and reloads, while tapping
            // the time button again only collapses the panel.
            if (!sort.equals(newSort)) {
                sort = newSort;
                currentPageIndex = 1;
                loadForecastData();
            }
        }
    };

    /**
     * The expanded panel width, measured once on the first call and then reused.
     */
    private int sortTypeWidth = 0;

    @SuppressWarnings("deprecation")
    private void displaySortTypes(boolean display) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            if (sortTypeWidth == 0) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) laySortType.getLayoutParams();
                // The expanded width is the measured panel width plus the left margin twice. For
                // example, a 300 px panel with a 10 px margin gives 320.
                sortTypeWidth = AppUtil.getWidth(laySortType) + lp.leftMargin * 2;
            }
            // When expanding, the panel is shown so it can grow. When collapsing, the button is
            // shown so it can fade back in.
            if (display) laySortType.setVisibility(View.VISIBLE);
            else btnSortType.setVisibility(View.VISIBLE);
            // Children stay hidden while the width animates; on expand they are shown again only
            // after the animation ends.
            for (int i = 0; i < laySortType.getChildCount(); i++) {
                View objChild = laySortType.getChildAt(i);
                objChild.setVisibility(View.INVISIBLE);
            }
            int minWidth = AppUtil.getWidth(btnSortType);
            // When expanding, the width runs from the button width up to sortTypeWidth, and when
            // collapsing it runs the other way, over 250 ms.
            ValueAnimator animSortType = ValueAnimator.ofFloat(display ? minWidth : sortTypeWidth, display ? sortTypeWidth : minWidth);
            animSortType.setDuration(250);
            animSortType.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // ofFloat produces Float values, so the string round-trip yields the current
                    // width.
                    float value = Float.parseFloat(animation.getAnimatedValue().toString());
                    RelativeLayout.LayoutParams lpNew = (RelativeLayout.LayoutParams) laySortType.getLayoutParams();
                    lpNew.width = (int) value;
                    laySortType.setLayoutParams(lpNew);
                    // The two alphas cross-fade by width ratio. At 160 of 320 both are 0.5. At a
                    // 40 px button width the panel is at 0.125 and the button at 0.875.
                    laySortType.setAlpha(value / sortTypeWidth);

                    btnSortType.setAlpha(1 - value / sortTypeWidth);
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
                    // Final states: collapsed leaves the button visible and the panel GONE;
                    // expanded hides the button and shows every child.
                    if (!display) {
                        btnSortType.setVisibility(View.VISIBLE);
                        laySortType.setVisibility(View.GONE);
                    } else {
                        btnSortType.setVisibility(View.INVISIBLE);
                        for (int i = 0; i < laySortType.getChildCount(); i++) {
                            View objChild = laySortType.getChildAt(i);
                            objChild.setVisibility(View.VISIBLE);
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
            // Without animation support, visibility is swapped at once, and the collapsed panel is
            // INVISIBLE rather than GONE.
            if (!display) {
                btnSortType.setVisibility(View.VISIBLE);
                laySortType.setVisibility(View.INVISIBLE);
            } else {
                btnSortType.setVisibility(View.INVISIBLE);
                laySortType.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Passing the current type does nothing. Otherwise paging restarts at 1, and an existing
     * adapter is kept and receives the new rows through resetData.
     */
    public void changeSetDataType(String type) {
        if (!listType.equals(type)) {
            listType = type;
            currentPageIndex = 1;
            loadForecastData();
        }
    }

    /**
     * A null industry code keeps the current industry filter.
     */
    public void loadForecastData() {
        loadForecastData(null, null);
    }

    public void loadForecastData(String industryCode, String industryName) {
        // A null code keeps the current industry filter and button label; a new industry starts
        // again from page 1.
        if (industryCode != null) {
            industry = industryCode;
            btnIndustry.setText(industryName);
            currentPageIndex = 1;
        }
        // The loading placeholder is shown only before an adapter exists, so later reloads keep
        // the current rows on screen.
        if (lstForecast.getAdapter() == null) {
            displayListLoading(lstForecast);
        }

        AppUtil.doLog("加载预测列表");
        BackgroundWorker worker = new BackgroundWorker(doLoadData, doLoadDataComplete);
        worker.runWorkerAsync(this);
    }

    private DoWorkHandler doLoadData = new DoWorkHandler() {
        @Override
        public void onDoing() {
            // For "myyc" without a login key, no request is made and arrayForecast keeps its
            // previous value. The handler then shows the login placeholder instead.
            if (!listType.contains("myyc") || AppContext.getCurrentLoginKey() != null) {
                // The checks use contains and run in order: "hycx", then "OtherCreate", then
                // "SameForecast", then the rest.
                if (listType.contains("hycx")) {
                    arrayForecast = ForecastService.listForecastInfoForPhone(industry, "", "", "", currentPageIndex);
                } else {
                    if (listType.contains("OtherCreate")) {
                        // The other user's id takes the place of listType, the current sort and
                        // industry are kept, and the year is left empty.
                        arrayForecast = ForecastService.getForecastList(getIntent().getStringExtra("OtherUserId"), sort, industry, "", "", currentPageIndex);
                    } else if (listType.contains("SameForecast")) {
                        // This call passes the literal arguments "xtyc" and 10 with the other
                        // user's id, and it ignores sort and industry.
                        arrayForecast = ForecastService.getComForecastList(getIntent().getStringExtra("OtherUserId"), "xtyc", 10, currentPageIndex);
                    } else {
                        // "hotf" always sends "forecastnum" whatever the sort; other types send
                        // listType, the current sort and the current year.
                        if (listType.contains("hotf")) {
                            arrayForecast = ForecastService.getForecastList(listType, "forecastnum", industry, String.valueOf(AppUtil.getCurrentYear()), "", currentPageIndex);
                        } else {
                            arrayForecast = ForecastService.getForecastList(listType, sort, industry, String.valueOf(AppUtil.getCurrentYear()), "", currentPageIndex);
                        }
                    }
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler doLoadDataComplete = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Case 1 handles a finished load and case 2 a failed one, as their log lines show.
            switch (msg.what) {
                case 1:
                    // Only a page-1 load ends a pull-to-refresh.
                    if (currentPageIndex == 1) {
                        lstForecast.onRefreshComplete();
                    }
                    if (listType.contains("myyc") && AppContext.getCurrentLoginKey() == null) {
                        displayListRequiredLogin(lstForecast);
                        break;
                    }
                    // An empty later page steps the index back, so the next load-more asks for
                    // that page again. For example, if page 3 comes back empty, the index returns
                    // to 2 and a last-page toast is shown.
                    if (currentPageIndex != 1 && (arrayForecast == null || arrayForecast.length() == 0)) {
                        currentPageIndex--;
                        toastShortMessage("已到最后一页");
                    }
                    // The refresh listener is attached when no adapter exists yet. The footer, the
                    // load-more listener and the adapter are added only for a non-empty result, so
                    // an empty first load leaves forecastAdapter null and the next result takes
                    // this branch again.
                    if (forecastAdapter == null) {
                        lstForecast.setOnRefreshListener(new ListViewEx.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                currentPageIndex = 1;
                                loadForecastData();
                            }
                        });
                        if (arrayForecast != null && arrayForecast.length() != 0) {
                            lstForecast.initFooterView();
                            lstForecast.setOnLoadMoreListenerListener(OnClickLoadMore);
                            forecastAdapter = new ForecastAdapter(ForecastListActivity.this, arrayForecast, sort, listType);
                            lstForecast.setAdapter(forecastAdapter);
                        } else {
                            displayListNoData(lstForecast);
                        }
                    } else {
                        // The second argument tells the adapter whether this result is a later
                        // page (index above 1) rather than page 1.
                        forecastAdapter.resetData(arrayForecast, currentPageIndex > 1);
                        lstForecast.onLoadMoreComplete();
                    }
                    AppUtil.doLog("加载预测列表完成");
                    break;
                case 2:
                    AppUtil.doLog("加载预测列表异常");
                    // A failed load stops its indicator; a failed "load more" steps the page back.
                    if (currentPageIndex == 1) {
                        lstForecast.onRefreshComplete();
                    } else {
                        currentPageIndex--;
                        lstForecast.onLoadMoreComplete();
                    }
                    break;
            }
        }
    };

    /**
     * Load-more raises the page before loading. The handler lowers it again if that page is empty
     * or the request fails.
     */
    private View.OnClickListener OnClickLoadMore = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            currentPageIndex++;
            loadForecastData();
        }
    };

    private class SetItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Placeholder rows carry tags. "nodata" and "loading" taps are ignored, and "login"
            // opens the login screen through the main activity.
            if (view.getTag() != null) {
                String cTag = view.getTag().toString();
                if (cTag.equals("nodata") || cTag.equals("loading")) {
                    return;
                } else if (cTag.equals("login")) {
                    toastShortMessage("请登录后查看");
                    AppContext.getMainActivity().showUserLogin(null);
                    return;
                }
            }
            try {
                // The tapped row is stored in AppContext as the current finance set and the last
                // forecast stock before the detail screen opens.
                JSONObject objCurrent = (JSONObject) forecastAdapter.getItem(position);
                AppContext.setCurrentViewFinanceSet(objCurrent);
                AppContext.setLastForecastStock(objCurrent);
                // The two other-user lists start the detail screen from this activity; other lists
                // start it through the main activity.
                boolean useSelfStart = listType.equals("OtherCreate") || listType.equals("SameForecast");
                Intent intent = new Intent(useSelfStart ? ForecastListActivity.this : AppContext.getMainActivity(), ForecastDetailActivity.class);
                Bundle bundle = new Bundle();
                // A row without "stockCode" or "stockName" throws JSONException, so no screen
                // opens, but AppContext already holds that row.
                bundle.putString("StockCode", objCurrent.getString("stockCode"));
                bundle.putString("StockName", objCurrent.getString("stockName"));
                intent.putExtras(bundle);
                if (useSelfStart) {
                    displayActivity(intent);
                } else {
                    AppContext.getMainActivity().displayActivity(intent);
                }
            } catch (JSONException e) {
            }
        }
    }
}
