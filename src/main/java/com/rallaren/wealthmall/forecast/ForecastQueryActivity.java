/*
 * Shows forecasts fetched from ForecastService for the current industry and sort order, and a
 * searchable list of stocks read from the local "data_financials" table. Each load pairs a
 * DoWorkHandler, run by BackgroundWorker, with a Handler that binds the results. Fields such as
 * arrayForecast, arrayAllFinancials, srchCode and errorMsg carry data between the two. Two tabs
 * switch between the industry panel and the stock panel. The sort buttons reload only when the
 * order changes, and loadForecastData(code, name) applies an industry picked elsewhere. Clicking a
 * row opens ForecastDetailActivity or DoForecastActivity.
 */
package com.rallaren.wealthmall.forecast;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.FinancialsAdapter;
import com.rallaren.wealthmall.adapter.ForecastAdapter;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.entities.Financial;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.util.SQLHelper;
import com.rallaren.wealthmall.webservice.ForecastService;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预测查询界面显示控制
 */
@SuppressLint("ClickableViewAccessibility")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ForecastQueryActivity extends BaseNavigationActivity {

    // region 属性定义

    private String listType;        /* 数据类型 */

    /**
     * Filled by doLoadData on the worker thread and read by doLoadDataComplete. It is null when
     * the service returns nothing.
     */
    private JSONArray arrayForecast;   /* 预测列表数据 */
    /**
     * Either "date" or "forecastNum", as set by onClickSortTypeButton. It is sent to the service
     * with industry on every forecast load.
     */
    private String sort = "date";   /* 排序 */
    /**
     * "all" until loadForecastData receives a non-null industry code, which then replaces it.
     */
    private String industry = "all";

    private ForecastAdapter forecastAdapter;       /* 预测列表适配器 */
    private FinancialsAdapter financialsAdapter; /* 股票列表适配器 */
    /**
     * Null until the first successful stock load. Each element is cast to Financial by the search
     * loop and the stock item click, so list positions must match this list's indexes.
     */
    private List<Object> arrayAllFinancials;       /* 数据源 */

    private Button btnIndustry; /* 行业 */
    private Button btnIndustryQuery; /* 行业预测 */
    private Button btnStockQuery; /* 个股预测 */
    private EditText edtCode; /* 搜索代码输入框 */
    private Button btnSearch; /* 搜索 */
    private ListView lstForecast; /* 预测列表 */
    private ListView lstStock; /* 股票列表 */
    private LinearLayout layIndustry; /* 行业查询 */
    /**
     * Container that the tab touch handler shows with the industry tab and hides with the stock
     * tab.
     */
    private RelativeLayout layST;
    private LinearLayout layStock; /* 股票搜索 */
    private LinearLayout laySortType; /* 排序类型选择 */
    private ImageButton btnSortType; /* 排序类型按钮  */
    private ImageButton btnHide; /* 隐藏排序面板  */

    /**
     * Request code passed when opening IndustriesPickerActivity, which returns it as its result code.
     */
    public static final int RESULT_FINISHINDUSTRYPICK = 901;

    // endregion

    // region 事件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取请求的列表数据类型
        listType = getIntent().getStringExtra("ListType");

        AppContext.setForecastIndustryQueryActivity(this); // 记录当前实例
        // Needs lstForecast to be found already, because it immediately calls displayListLoading
        // on it.
        loadForecastData(); // 加载预测列表
        // Does nothing if the main activity's first caching is unfinished. arrayAllFinancials then
        // stays null until the search button starts a load.
        loadFinancials(); // 加载所有股票信息

        // NavigationBar操作事件取消
        setNavigationBarEnabled(false);
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_forecastquery);
    }

    @Override
    protected void loadViews() {
        super.loadViews();

        // 获取控件对象
        btnIndustry = (Button) findViewById(R.id.btnIndustry);
        btnIndustryQuery = (Button) findViewById(R.id.btnIndustryQuery);
        btnStockQuery = (Button) findViewById(R.id.btnStockQuery);
        edtCode = (EditText) findViewById(R.id.edtCode);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        lstForecast = (ListView) findViewById(R.id.lstForecast);
        lstStock = (ListView) findViewById(R.id.lstStock);
        btnSortType = (ImageButton) findViewById(R.id.btnSortType);
        btnHide = (ImageButton) findViewById(R.id.btnHide);
        laySortType = (LinearLayout) findViewById(R.id.laySortType);
        layIndustry = (LinearLayout) findViewById(R.id.layIndustry);
        layStock = (LinearLayout) findViewById(R.id.layStock);
        layST = (RelativeLayout) findViewById(R.id.layST);
    }

    @Override
    protected void addListenerToViews() {
        super.addListenerToViews();

        lstStock.setOnItemClickListener(new OnStockItemClick());// 股票选择事件
        lstForecast.setOnItemClickListener(new SetItemClickListener()); //添加预测列表项的点击响应
        btnIndustryQuery.setOnTouchListener(OnTouchDownTab); //行业预测批量查询按钮点击事件
        btnStockQuery.setOnTouchListener(OnTouchDownTab); //个股查询按钮点击事件
        btnSearch.setOnClickListener(onClickButton); //个股查询搜索按钮
        btnIndustry.setOnClickListener(onClickButton); //选择行业
        btnSortType.setOnClickListener(onClickButton); //显示排行类型
        btnHide.setOnClickListener(onClickButton); //隐藏排序类型
        // 显示排序类型按钮点击事件
        for (int i = 0; i < laySortType.getChildCount(); i++) {
            View objChild = laySortType.getChildAt(i);
            if (objChild.getClass() == Button.class) {
                Button btnST = (Button) objChild;
                btnST.setOnClickListener(onClickSortTypeButton);
            }
        }
    }

    /**
     * 单击事件
     */
    private View.OnClickListener onClickButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnHide: //隐藏排序列表
                    displaySortTypes(false);
                    break;
                case R.id.btnSortType: //显示排序列表
                    displaySortTypes(true);
                    break;
                case R.id.btnIndustry: //点击行业
                    // While the main activity's first data caching is unfinished, both the picker
                    // and the search are refused with a toast.
                    if (!AppContext.getMainActivity().isInitComplete()) {
                        toastShortMessage("正在进行首次数据缓存，请稍候再进入");
                        return;
                    }

                    // The picker is started through the main activity with request code 901, so
                    // any result comes back through that activity.
                    Intent intentIP = new Intent(AppContext.getMainActivity(), IndustriesPickerActivity.class);
                    AppContext.getMainActivity().displayActivityForResult(intentIP,
                            RESULT_FINISHINDUSTRYPICK);
                    break;
                case R.id.btnIndustryQuery: //显示行业搜索框
                    layIndustry.setVisibility(View.VISIBLE);
                    laySortType.setVisibility(View.VISIBLE);
                    btnSortType.setVisibility(View.VISIBLE);
                    layStock.setVisibility(View.GONE);
                    break;
                case R.id.btnStockQuery: //显示个股搜索框
                    layIndustry.setVisibility(View.GONE);
                    laySortType.setVisibility(View.GONE);
                    btnSortType.setVisibility(View.GONE);
                    layStock.setVisibility(View.VISIBLE);
                    break;
                case R.id.btnSearch: //搜索按钮
                    if (!AppContext.getMainActivity().isInitComplete()) {
                        toastShortMessage("正在进行首次数据缓存，请稍候再进入");
                        return;
                    }

                    if (arrayAllFinancials == null) {
                        // The first press only starts a load and does not search. The load filters
                        // with the current text as srchCode, so the list may contain only the
                        // matching codes.
                        loadFinancials();
                    } else {
                        edtCode.setEnabled(false);
                        int findIndex = -1;
                        // Linear scan for an exact code match (equals, not LIKE), where the first
                        // match wins. Typing "600000" finds only a Financial whose code is exactly
                        // "600000", not "6000001".
                        for (int i = 0; i < arrayAllFinancials.size(); i++) {
                            Financial financial = (Financial) arrayAllFinancials.get(i);
                            if (financial.getCode().equals(edtCode.getText().toString())) {
                                findIndex = i;
                                break;
                            }
                        }
                        if (findIndex != -1) {
                            // 定位到查找到的条目
                            lstStock.setSelection(findIndex);
                        } else {
                            toastShortMessage("找不到对应代码的股票");
                        }
                        // The input is cleared and re-enabled after every search, whether or not a
                        // stock was found.
                        edtCode.setText("");
                        edtCode.setEnabled(true);
                    }
                    break;
            }
        }
    };


    /**
     * 播放显示/隐藏排序类型按钮动画
     *
     * @param display
     */
    private void displaySortTypes(final boolean display) {
        // The animated path needs ValueAnimator and setAlpha. Older versions only swap
        // visibilities.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 播放排序列表展开隐藏动画过程

            if (sortTypeWidth == 0) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                        laySortType.getLayoutParams();
                sortTypeWidth = AppUtil.getWidth(laySortType) + lp.leftMargin * 2;
            }

            // 设置动画属性
            if (display) {
                laySortType.setVisibility(View.VISIBLE);
            } else {
                // 隐藏时恢复按钮可见
                btnSortType.setVisibility(View.VISIBLE);
            }

            // 隐藏排序的类型按钮
            for (int i = 0; i < laySortType.getChildCount(); i++) {
                View objChild = laySortType.getChildAt(i);
                objChild.setVisibility(View.INVISIBLE);
            }

            // The collapsed width equals the sort-type button's width, so the panel shrinks into
            // the button's space.
            int minWidth = AppUtil.getWidth(btnSortType);

            // Opening animates from the collapsed width to the full width and closing animates
            // back. With widths 40 and 320, opening runs 40 to 320.
            ValueAnimator animSortType = ValueAnimator.ofFloat(
                    display ? minWidth : sortTypeWidth,
                    display ? sortTypeWidth : minWidth);

            // 设置动画时间
            animSortType.setDuration(250);

            animSortType.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value is a Float, read by parsing its string form.
                    float value = Float.parseFloat(animation.getAnimatedValue().toString());
                    // 更新来主动刷新控件宽度
                    RelativeLayout.LayoutParams lpNew = (RelativeLayout.LayoutParams)
                            laySortType.getLayoutParams();
                    lpNew.width = (int) value;
                    laySortType.setLayoutParams(lpNew);
                    // 透明度变化过渡
                    laySortType.setAlpha(value / sortTypeWidth);
                    btnSortType.setAlpha(1.0f - (value / sortTypeWidth));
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
                    // On hide, the panel becomes GONE and its layout width is left at the
                    // collapsed value. The next opening animation restores it.
                    if (!display) {
                        // 隐藏时恢复按钮可见
                        btnSortType.setVisibility(View.VISIBLE);
                        laySortType.setVisibility(View.GONE);
                    } else {
                        // 显示时隐藏按钮
                        btnSortType.setVisibility(View.INVISIBLE);

                        // 显示排序的类型按钮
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
            animSortType.setInterpolator(new DecelerateInterpolator(2f));
            animSortType.start();
        } else {
            // 无动画显示控制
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
     * Full expanded width of the sort panel in pixels, cached by displaySortTypes.
     */
    private int sortTypeWidth = 0;
    /**
     * 排序点击按钮
     */
    private View.OnClickListener onClickSortTypeButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // 恢复所有按钮颜色
            for (int i = 0; i < laySortType.getChildCount(); i++) {
                View objChild = laySortType.getChildAt(i);
                if (objChild.getClass() == Button.class) {
                    Button btnST = (Button) objChild;
                    btnST.setTextColor(getResources().getColor(R.color.sorttype_textcolor_unselected));
                }
            }

            // 被点中按钮颜色变化
            Button btnCurrent = (Button) v;
            btnCurrent.setTextColor(getResources().getColor(R.color.sorttype_textcolor_selected));

            // Any sort button other than the two handled ids falls back to "date".
            String newSort = "date";

            switch (v.getId()) {
                case R.id.btnTimeSort: //时间排序
                    newSort = "date";
                    break;
                case R.id.btnCountSort: //数量排序
                    newSort = "forecastNum";
                    break;
            }

            // The panel collapses on every choice, but the network reload happens only when the
            // order actually changes.
            displaySortTypes(false);

            if (!sort.equals(newSort)) {
                sort = newSort;
                loadForecastData();
            }
        }
    };

    /**
     * 点按行业标签或个股标签事件
     */
    private View.OnTouchListener OnTouchDownTab = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //先全部设置非选择，然后设置当前选择项，会简单一些
            btnIndustryQuery.setBackgroundResource(R.drawable.tab_left_blue_normal);
            btnStockQuery.setBackgroundResource(R.drawable.tab_right_blue_normal);
            btnIndustryQuery.setTextColor(0xFF2A84C2);
            btnStockQuery.setTextColor(0xFF2A84C2);
            //点击对应标签前，还原按钮背景颜色
            switch (v.getId()) {
                case R.id.btnIndustryQuery:
                    layIndustry.setVisibility(View.VISIBLE);
                    layST.setVisibility(View.VISIBLE);
                    btnSortType.setVisibility(View.VISIBLE);
                    layStock.setVisibility(View.GONE);

                    //设置当前选中项，如点击 行业查询 ，则设置其他为非选中状态
                    btnIndustryQuery.setBackgroundResource(R.drawable.tab_left_blue_selected);
                    btnIndustryQuery.setTextColor(Color.WHITE);
                    break;
                case R.id.btnStockQuery:
                    layIndustry.setVisibility(View.GONE);
                    layST.setVisibility(View.GONE);
                    layStock.setVisibility(View.VISIBLE);
                    btnStockQuery.setBackgroundResource(R.drawable.tab_right_blue_selected);
                    btnStockQuery.setTextColor(Color.WHITE);
                    break;
            }
            // Returning false leaves the event unconsumed, so normal touch handling of the button
            // still runs.
            return false;
        }
    };

    // endregion

    // region 股票表操作

    /**
     * 加载当前要显示的股信息
     */
    private void loadFinancials() {
        if (AppContext.getMainActivity().isInitComplete()) {
            // Disables search input until doLoadFinancialsComplete re-enables it.
            enabledControls(false);

            // 只从数据库中加载
            srchCode = edtCode.getText().toString();
            // Cleared so that an error from an earlier load is not reported again by the
            // completion handler.
            errorMsg = null;
            displayListLoading(lstStock); //显示正在加载控件

            // 调用 bgWorker 线程执行
            BackgroundWorker worker = new BackgroundWorker(doLoadFinancialsData,
                    doLoadFinancialsComplete);
            worker.runWorkerAsync(this);
        }
    }

    /**
     * 所有控件使能可用/禁用设置
     *
     * @param enabled
     */
    private void enabledControls(boolean enabled) {
        edtCode.setEnabled(enabled);
        btnSearch.setEnabled(enabled);
    }

    private String errorMsg;
    private String srchCode;

    /**
     * 从数据库中获取股票信息，后台工作程序
     */
    private DoWorkHandler doLoadFinancialsData = new DoWorkHandler() {
        @Override
        public void onDoing() {
            try {
                // Builds the WHERE text by concatenation, with single quotes doubled. srchCode
                // "60" gives " Code LIKE '%60%' AND FinancialType = 'stock'", and "a'b" becomes
                // 'a''b'. With empty text only the type filter remains.
                String where = "";
                // 处理搜索代码查询条件，转义单引号
                if (srchCode != null && !srchCode.equals(""))
                    where += " Code LIKE '%" + srchCode.replace("'", "''") + "%' AND";
                where += " FinancialType = 'stock'";

                // 从数据库中读取
                arrayAllFinancials = SQLHelper.query(ForecastQueryActivity.this, Financial.class,
                        "data_financials", null, where, null, "name", 0, 0);
            } catch (Exception ex) {
                // On failure arrayAllFinancials is not reassigned, so it keeps any earlier result
                // while errorMsg reports the message.
                errorMsg = ex.getMessage();
            }
        }
    };

    /**
     * 股票加载完成
     */
    @SuppressLint("HandlerLeak")
    private Handler doLoadFinancialsComplete = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Input is re-enabled whatever the outcome. An error takes precedence over binding,
            // and only msg.what 1 binds data.
            enabledControls(true);

            if (errorMsg != null) {
                toastShortMessage("错误信息：" + errorMsg);
            } else if (arrayAllFinancials != null) {
                switch (msg.what) {
                    case 1:
                        // The adapter is created on the first load. Later loads reuse it through
                        // resetData, so the ListView keeps the same adapter.
                        if (financialsAdapter == null) {
                            financialsAdapter =
                                    new FinancialsAdapter(ForecastQueryActivity.this,
                                            arrayAllFinancials, null);
                            lstStock.setAdapter(financialsAdapter);
                        } else {
                            financialsAdapter.resetData(arrayAllFinancials);
                        }
                        break;
                }
            }
        }
    };

    /**
     * 打开预测信息界面
     */
    private class OnStockItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows tagged "loading" are ignored. Any other row is read from arrayAllFinancials by
            // its position.
            if (view.getTag() == null || !view.getTag().toString().equals("loading")) {
                Financial financial = (Financial) arrayAllFinancials.get(position);
                // The stock's code and name are passed as extras to DoForecastActivity, which the
                // main activity opens.
                Intent intent = new Intent(AppContext.getMainActivity(), DoForecastActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ForecastStockCode", financial.getCode());
                bundle.putString("ForecastStockName", financial.getName());
                intent.putExtras(bundle);
                AppContext.getMainActivity().displayActivity(intent);
            }
        }
    }

    // endregion

    // region 数据加载/处理

    /**
     * 加载预测列表数据
     */
    public void loadForecastData() {
        // Passing null keeps the current industry and the button text. Only the load is repeated
        // with the current sort.
        loadForecastData(null, null);
    }

    public void loadForecastData(String industryCode, String industryName) {
        // Only a non-null code replaces industry, and the given name is shown on the industry
        // button.
        if (industryCode != null) {
            industry = industryCode;
            btnIndustry.setText(industryName);
        }

        // The loading row is shown before the worker starts. doLoadDataComplete later replaces it
        // with data, a no-data row or a login row.
        displayListLoading(lstForecast);
        AppUtil.doLog("加载预测列表");
        // 调用 bgWorker 线程执行
        BackgroundWorker worker = new BackgroundWorker(doLoadData, doLoadDataComplete);
        worker.runWorkerAsync(this);
    }

    /**
     * 更改预测列表数据展示方式
     *
     * @param newType
     */
    public void changeSetDataType(String newType) {
        // listType must be non-null here. It comes from the "ListType" intent extra. A reload
        // happens only when the type actually changes.
        if (!listType.equals(newType)) {
            listType = newType;
            loadForecastData();
        }
    }

    /**
     * 后台线程工作，实现从服务端获得数据处理
     */
    private DoWorkHandler doLoadData = new DoWorkHandler() {
        // Reads industry and sort when the worker runs. listType is not sent to the service and
        // only affects binding.
        @Override
        public void onDoing() {
            // 分行业加载
            arrayForecast = ForecastService.listForecastInfoForPhone(
                    industry, sort, "", "", 1);
        }
    };

    /**
     * 预测列表加载完成后绑定列表
     */
    @SuppressLint("HandlerLeak")
    private Handler doLoadDataComplete = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 检查是否请求我的预测而未登录的情况
                    if (listType.contains("myyc") && AppContext.getCurrentLoginKey() == null) {
                        displayListRequiredLogin(lstForecast);
                    } else {
                        // 检查获得的数据的有效性
                        if (arrayForecast == null || arrayForecast.length() == 0) {
                            displayListNoData(lstForecast);
                        } else {
                            // A new adapter is built for each load with the current sort and
                            // listType, replacing the previous one.
                            forecastAdapter = new ForecastAdapter(ForecastQueryActivity.this,
                                    arrayForecast, sort, listType);
                            lstForecast.setAdapter(forecastAdapter);
                            AppUtil.doLog("加载预测列表完成");
                        }
                    }
                    break;
                // A failed load replaces the loading view set in loadForecastData with the no-data
                // row.
                case 2:
                    AppUtil.doLog("加载预测列表异常");
                    displayListNoData(lstForecast);
                    break;
            }
        }
    };

    /**
     * 添加预测列表的点击响应
     */
    private class SetItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 检查按钮点及的相关响应情况，如果是特殊功能按钮或状态需要返回，则不进行预测打开
            if (view.getTag() != null) {
                String cTag = view.getTag().toString();
                if (cTag.equals("nodata") || cTag.equals("loading")) {
                    return; // 这两个标识不可操作
                } else if (cTag.equals("login")) {
                    // Toast 未登录消息和弹出登录界面
                    toastShortMessage("请登录后查看");
                    AppContext.getMainActivity().showUserLogin(null);
                    return; // 未登录跳到此流程
                }
            }

            // 未被上面特殊情况拦截，应该正常的打开
            try {
                // The adapter maps the row position to its JSON object. If "stockCode" or
                // "stockName" is missing, getString throws, the catch ignores it and no screen
                // opens, though AppContext has already been updated.
                JSONObject objCurrent = (JSONObject) forecastAdapter.getItemLocate(position);
                // The same object is stored both as the current view set and as the last forecast
                // stock before the detail screen opens.
                AppContext.setCurrentViewFinanceSet(objCurrent); // 记录当前预测对象
                AppContext.setLastForecastStock(objCurrent); // 记录当前操作股票对象

                Intent intent = new Intent(AppContext.getMainActivity(), ForecastDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("StockCode", objCurrent.getString("stockCode"));
                bundle.putString("StockName", objCurrent.getString("stockName"));
                intent.putExtras(bundle);
                AppContext.getMainActivity().displayActivity(intent);
            } catch (JSONException ex) {
            }
        }
    }

    // endregion
}
