/*
 * Shows, for one stock code and one quarter, the logged-in user's own forecast next to two
 * averaged forecasts (the "tgjz" and "ptjz" series), with the absolute gap between the user's
 * figures and each average, plus a list of comments. onCreate builds a previous/current/next
 * quarter window and calls loadData. loadData writes the window into the view tags, then starts a
 * BackgroundWorker: doLoadData fetches raw comma-separated strings into fields, and the
 * doLoadDataComplete handler parses them into the text views. The prev/next buttons move the
 * window and reload. The isLoadingNow flag stops them from firing while a load is running.
 */
package com.rallaren.wealthmall.forecast;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.ForecastCommentsAdapter;
import com.rallaren.wealthmall.base.BaseActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.ForecastService;

import org.json.JSONArray;

/**
 * Description: MyForecast Page
 */
public class ForecastSelfActivity extends BaseActivity {
    // 股票代码
    private String forecastStockCode;

    /**
     * Raw comma-separated results for the user's own forecast (sf) and the two averages (tg, pt).
     * doLoadData writes them off the UI thread, and the completion handler reads them. Null or an
     * empty string means there is nothing to show.
     */
    private String sfForecastData;
    private String tgForecastData;
    private String ptForecastData;
    /**
     * Position of the EPS value within a split result; the revenue value sits nine places after
     * it. Nothing in this class changes it from 0, so EPS is read from index 0 and revenue from
     * index 9.
     */
    private int currentForecastDataIndex = 0;

    // 季度年份，查询季度，存储数组
    private int currentQuarterYear,currentQuarterValue;
    /**
     * Three quarter labels in the form yearQquarter: index 0 is the previous quarter, 1 is the
     * current one, 2 is the next. The array is rebuilt each time the year or quarter changes.
     */
    private String[] forecastQuarters;

    private LinearLayout layMyForecast;
    private TextView txtEPSSelf, txtEPSSelfDes, txtTakingSelf, txtTakingSelfDes;
    private TextView txtEPSTG,txtEPSTGCompare, txtTakingTG, txtTakingTGCompare;
    private TextView txtEPSPT, txtEPSPTCompare, txtTakingPT, txtTakingPTCompare;
    private ImageButton btnPrev, btnNext;
    private TextView txtCurrentQuarter;

    private ListView lstForecastComments;
    private JSONArray arrayForecastComments;
    private ForecastCommentsAdapter forecastCommentsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化季度年份，查询季度，按此计算前一季度和后一季度
        currentQuarterYear = AppUtil.getCurrentYear();
        currentQuarterValue = AppUtil.getCurrentQuarter();
        forecastQuarters = AppUtil.getForecastQuarters(currentQuarterYear, currentQuarterValue, 1, 1, true);

        // 获取传递过来的股票代码
        forecastStockCode = getIntent().getStringExtra("StockCode");

        // loadData writes to btnPrev and txtCurrentQuarter, so those views must already be looked
        // up before this call.
        loadData();

        // Registers this instance globally; onDestroy clears the same slot.
        AppContext.setForecastSelfActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registration from onCreate so the global slot no longer points at a destroyed
        // activity.
        AppContext.setForecastSelfActivity(null);
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_forecastself);
    }

    @Override
    protected void loadViews() {
        layMyForecast = (LinearLayout) findViewById(R.id.layMyForecast);

        txtEPSSelf = (TextView) findViewById(R.id.txtEPSSelf);
        txtEPSSelfDes = (TextView) findViewById(R.id.txtEPSSelfDes);
        txtTakingSelf = (TextView) findViewById(R.id.txtTakingSelf);
        txtTakingSelfDes = (TextView) findViewById(R.id.txtTakingSelfDes);
        txtEPSTG = (TextView) findViewById(R.id.txtEPSTG);
        txtEPSTGCompare = (TextView) findViewById(R.id.txtEPSTGCompare);
        txtTakingTG = (TextView) findViewById(R.id.txtTakingTG);
        txtTakingTGCompare = (TextView) findViewById(R.id.txtTakingTGCompare);
        txtEPSPT = (TextView) findViewById(R.id.txtEPSPT);
        txtEPSPTCompare = (TextView) findViewById(R.id.txtEPSPTCompare);
        txtTakingPT = (TextView) findViewById(R.id.txtTakingPT);
        txtTakingPTCompare = (TextView) findViewById(R.id.txtTakingPTCompare);

        btnPrev = (ImageButton) findViewById(R.id.btnPrev);
        txtCurrentQuarter = (TextView) findViewById(R.id.txtCurrentQuarter);
        btnNext = (ImageButton) findViewById(R.id.btnNext);

        lstForecastComments = (ListView) findViewById(R.id.lstForecastComments);
    }

    /**
     * All three clickable views share one listener, which branches on the view id.
     */
    @Override
    protected void addListenerToViews() {
        // 查看请登录的我的业绩预测
        layMyForecast.setOnClickListener(OnClickButton);

        // 上、下一季度数据
        btnPrev.setOnClickListener(OnClickButton);
        btnNext.setOnClickListener(OnClickButton);
    }

    private View.OnClickListener OnClickButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // This branch only prompts for login; when a user is already logged in, a tap does
            // nothing.
            if (v.getId() == R.id.layMyForecast) {
                // 请登录查看
                if (AppContext.getCurrentUserId() == null) {
                    toastShortMessage("请登录后查看");
                    AppContext.getMainActivity().showUserLoginFromAG(AppContext.getForecastDetailActivity());
                }
            } else {
                // Clicks are ignored while a load is in flight. Only btnPrev and btnNext reach
                // this branch, so currentQ always ends up holding one of their tags.
                if (!isLoadingNow) {
                    String currentQ = "";
                    switch (v.getId()) {
                        case R.id.btnPrev:
                            currentQ = btnPrev.getTag().toString();
                            break;
                        case R.id.btnNext:
                            currentQ = btnNext.getTag().toString();
                            break;
                    }
                    // The button tag is split on "Q": the part before it becomes the year and the
                    // part after it becomes the quarter number.
                    currentQuarterYear = Integer.parseInt(currentQ.split("Q")[0]);
                    currentQuarterValue = Integer.parseInt(currentQ.split("Q")[1]);

                    // Rebuilds the window around the chosen quarter and then reloads, so the
                    // button tags advance one quarter per click.
                    forecastQuarters = AppUtil.getForecastQuarters(currentQuarterYear, currentQuarterValue, 1, 1, true);
                    loadData();
                }
            }


        }
    };

    /**
     * Set true in loadData and back to false at the start of the completion handler. It is the
     * only guard against overlapping loads.
     */
    private boolean isLoadingNow = false;

    public void loadData() {
        isLoadingNow = true;

        // Each button's tag holds the quarter it navigates to, and the middle label shows the
        // quarter being loaded.
        btnPrev.setTag(forecastQuarters[0]);
        txtCurrentQuarter.setText(forecastQuarters[1]);
        btnNext.setTag(forecastQuarters[2]);

        displayListLoading(lstForecastComments);

        // doLoadData runs in the background and doLoadDataComplete receives the result. The fields
        // fill in between the two.
        BackgroundWorker workerLoadData = new BackgroundWorker(doLoadData, doLoadDataComplete);
        workerLoadData.runWorkerAsync(this);
    }


    private DoWorkHandler doLoadData = new DoWorkHandler() {

        @Override
        public void onDoing() {
            // The middle label with "Q" removed (yearQn becomes yearn) is passed as both the start
            // and the end argument, so exactly one quarter is requested.
            String currentQuarter = forecastQuarters[1].replace("Q", "");

            // The user's own forecast and the comment list are requested only when someone is
            // logged in, and cleared otherwise. The tgjz and ptjz averages are always requested.
            if (AppContext.getCurrentUserId() != null) {
                // 本人预测
                sfForecastData = ForecastService.getForecastsByUserAndDate(
                        AppContext.getCurrentUserId(), forecastStockCode, currentQuarter, currentQuarter);

                // 大家的观点
                arrayForecastComments = ForecastService.getForecastList("myyc", "date", "All",
                        String.valueOf(currentQuarterYear), String.valueOf(currentQuarterValue), 1);
            } else {
                // These fields survive between loads. Nulling them stops a previous user's figures
                // and comments from being displayed after logout.
                sfForecastData = null;
                arrayForecastComments = null;
            }

            // tgjz 均值
            tgForecastData = ForecastService.getForecastsByUserAndDate("tgjz",
                    forecastStockCode, currentQuarter, currentQuarter);
            // ptjz 均值
            ptForecastData = ForecastService.getForecastsByUserAndDate("ptjz",
                    forecastStockCode, currentQuarter, currentQuarter);
        }
    };

    /**
     * The handler is built with the no-argument constructor during field initialisation, so it is
     * bound to the looper of the thread that creates the activity, and handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler doLoadDataComplete = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The flag is cleared before the switch, so any incoming message, whatever its code,
            // re-enables the navigation buttons.
            isLoadingNow = false;

            switch (msg.what) {
                // Only code 1 updates the views; any other code leaves every label as it was.
                case 1:// 请求数据成功
                {
                    // 本人预测
                    if (AppContext.getCurrentUserId() == null) {
                        // Every label is first reset to a placeholder so that a field with no data
                        // in this quarter does not keep the previous quarter's value.
                        txtEPSSelf.setText("请先登录");
                        txtTakingSelf.setText("请先登录");
                        txtEPSSelfDes.setText("请先登录");
                        txtTakingSelfDes.setText("请先登录");
                    } else {
                        txtEPSSelf.setText("暂无数据");
                        txtTakingSelf.setText("暂无数据");
                        txtEPSSelfDes.setText("暂无数据");
                        txtTakingSelfDes.setText("暂无数据");
                    }
                    // tg 预测
                    txtEPSTG.setText("暂无数据");
                    txtTakingTG.setText("暂无数据");
                    txtEPSTGCompare.setText("暂无数据");
                    txtTakingTGCompare.setText("暂无数据");
                    // pt 预测
                    txtEPSPT.setText("暂无数据");
                    txtTakingPT.setText("暂无数据");
                    txtEPSPTCompare.setText("暂无数据");
                    txtTakingPTCompare.setText("暂无数据");

                    // 本人预测
                    if (sfForecastData != null && !sfForecastData.equals("")) {
                        // Each result string must split into at least ten fields, since index
                        // currentForecastDataIndex and index currentForecastDataIndex + 9 are both
                        // read.
                        String[] sfValues = sfForecastData.split(",");
                        txtEPSSelf.setText(AppUtil.getDecimalText(sfValues[currentForecastDataIndex], "0.00"));
                        txtTakingSelf.setText(AppUtil.getDecimalText(sfValues[currentForecastDataIndex + 9], "0"));
                        txtEPSSelfDes.setText("每股收益/EPS");
                        txtTakingSelfDes.setText("营业收入(百万)");
                    }

                    // tg 预测
                    if (tgForecastData != null && !tgForecastData.equals("")) {
                        float eps_difference, taking_difference;
                        String[] tgValues = tgForecastData.split(",");
                        txtEPSTG.setText(AppUtil.getDecimalText(tgValues[currentForecastDataIndex], "0.00"));
                        txtTakingTG.setText(AppUtil.getDecimalText(tgValues[currentForecastDataIndex + 9], "0"));
                        eps_difference = 0;
                        taking_difference = 0;

                        // A gap is computed only when the user is logged in and has a forecast.
                        // Otherwise both gaps stay 0 and the label shows a zero difference.
                        if (AppContext.getCurrentUserId() != null && sfForecastData != null
                                && !sfForecastData.equals("")) {
                            // 对比差值
                            String[] sfValues = sfForecastData.split(",");
                            float tmpSF = Float.parseFloat(sfValues[currentForecastDataIndex]);
                            float tmpTG = Float.parseFloat(tgValues[currentForecastDataIndex]);
                            // This is an absolute difference. For example, own EPS 1.20 against an
                            // average of 0.95 gives 0.25, and the result is the same if the two
                            // values are swapped. Float.parseFloat throws on a field that is not
                            // numeric.
                            if (tmpSF > tmpTG)
                                eps_difference = tmpSF - tmpTG;
                            else
                                eps_difference = tmpTG - tmpSF;
                            tmpSF = Float.parseFloat(sfValues[currentForecastDataIndex + 9]);
                            tmpTG = Float.parseFloat(tgValues[currentForecastDataIndex + 9]);
                            if (tmpSF > tmpTG)
                                taking_difference = tmpSF - tmpTG;
                            else
                                taking_difference = tmpTG - tmpSF;
                        }
                        txtEPSTGCompare.setText("对比差值：" + AppUtil.getDecimalText(eps_difference, "0.00"));
                        txtTakingTGCompare.setText("对比差值：" + AppUtil.getDecimalText(taking_difference, "0"));
                    }

                    // pt 预测
                    if (ptForecastData != null && !ptForecastData.equals("")) {
                        // This block mirrors the tg block, but compares against the ptjz average
                        // and writes to the PT views.
                        float eps_difference, taking_difference;
                        String[] ptValues = ptForecastData.split(",");
                        txtEPSPT.setText(AppUtil.getDecimalText(ptValues[currentForecastDataIndex], "0.00"));
                        txtTakingPT.setText(AppUtil.getDecimalText(ptValues[currentForecastDataIndex + 9], "0"));

                        eps_difference = 0;
                        taking_difference = 0;

                        if (AppContext.getCurrentUserId() != null && sfForecastData != null
                                && !sfForecastData.equals("")) {
                            // 对比差值
                            String[] sfValues = sfForecastData.split(",");
                            float tmpSF = Float.parseFloat(sfValues[currentForecastDataIndex]);
                            float tmpPT = Float.parseFloat(ptValues[currentForecastDataIndex]);
                            if (tmpSF > tmpPT)
                                eps_difference = tmpSF - tmpPT;
                            else
                                eps_difference = tmpPT - tmpSF;

                            tmpSF = Float.parseFloat(sfValues[currentForecastDataIndex + 9]);
                            tmpPT = Float.parseFloat(ptValues[currentForecastDataIndex + 9]);
                            if (tmpSF > tmpPT)
                                taking_difference = tmpSF - tmpPT;
                            else
                                taking_difference = tmpPT - tmpSF;
                        }
                        // Both gaps are formatted with the same patterns as the tg block: two
                        // decimals for EPS and none for revenue.
                        txtEPSPTCompare.setText("对比差值：" + AppUtil.getDecimalText(eps_difference, "0.00"));
                        txtTakingPTCompare.setText("对比差值：" + AppUtil.getDecimalText(taking_difference, "0"));
                    }

                    // 显示大家的观点
                    displayDataWithAdapter();

                    break;
                }
            }
        }
    };

    // 显示列表的适配器
    private void displayDataWithAdapter() {
        // The array is null when no user is logged in, and it may be empty when there are no
        // comments; both cases show the no-data state.
        if (arrayForecastComments != null && arrayForecastComments.length() != 0) {
            // A single adapter is created on the first load with data. Later loads reattach that
            // same adapter and hand it the new array.
            if (forecastCommentsAdapter == null) {
                // 第一次加载
                forecastCommentsAdapter = new ForecastCommentsAdapter(this, arrayForecastComments);
                lstForecastComments.setAdapter(forecastCommentsAdapter);
            } else {
                // 重新加载新数据
                lstForecastComments.setAdapter(forecastCommentsAdapter);
                forecastCommentsAdapter.resetData(arrayForecastComments);
            }
        } else {
            // This is reached both when logged out and when the quarter has no comments.
            displayListNoData(lstForecastComments);
        }
    }


}
