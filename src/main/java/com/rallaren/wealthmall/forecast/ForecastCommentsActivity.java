/*
 * Shows the forecast comments for the stock code passed in the intent, with two tabs that switch
 * between the full set ("all") and the "tgyc" subset. A tab touch restyles both tabs and calls
 * loadData only when the selection actually changes. loadData runs ForecastService on a
 * BackgroundWorker, and doLoadDataComplete then shows the result or a no-data row. isLoadingNow is
 * set for the whole load, and tab touches are ignored while it is set. The activity registers
 * itself in AppContext while alive, so the reply screen can refresh this list after a post.
 */
package com.rallaren.wealthmall.forecast;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.ForecastCommentsAdapter;
import com.rallaren.wealthmall.base.BaseActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.ForecastService;

import org.json.JSONArray;

public class ForecastCommentsActivity extends BaseActivity {

    private String forecastStockCode;
    /**
     * True shows the "all" set and false shows "tgyc"; it is compared with the tapped tab to skip
     * needless reloads.
     */
    private boolean isCurrentDisplayAll = true;

    private Button btnAllComments;
    private Button btnTGComments;
    private ListView lstForecastComments;

    /**
     * Written by the background worker and read by the completion handler; each load replaces it.
     */
    private JSONArray arrayForecastComments;
    private ForecastCommentsAdapter forecastCommentsAdapter;


    //region Init
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getStringExtra gives null when the extra is absent, and that null is passed on to the
        // service call.
        forecastStockCode = this.getIntent().getStringExtra("StockCode");

        loadData();
        // This lets ForecastCommentsListActivity call loadData here after a comment is posted
        // successfully.
        AppContext.setForecastCommentsActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that later refresh calls find null instead of reaching a destroyed activity.
        AppContext.setForecastCommentsActivity(null);
    }

    @Override
    protected void setRootView() {
        this.setContentView(R.layout.activity_forecastcomments);
    }

    @Override
    protected void loadViews() {
        btnAllComments = (Button) this.findViewById(R.id.btnAllComments);
        btnTGComments = (Button) this.findViewById(R.id.btnTGComments);
        lstForecastComments = (ListView) this.findViewById(R.id.lstForecastComments);
    }

    @Override
    protected void addListenerToViews() {
        btnAllComments.setOnTouchListener(OnTouchDownTab);
        btnTGComments.setOnTouchListener(OnTouchDownTab);
    }
    //endregion

    //region Listener
    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener OnTouchDownTab = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the touch unconsumed, so only ACTION_DOWN outside a load
            // changes tabs.
            if (isLoadingNow) return false;
            if (event.getAction() != MotionEvent.ACTION_DOWN) return false;

            boolean isDisplayAll = true;

            // Both tabs are first reset to the unselected look, then the switch highlights only
            // the tapped one.
            btnAllComments.setBackgroundResource(R.drawable.tab_left_blue_normal);
            btnTGComments.setBackgroundResource(R.drawable.tab_right_blue_normal);

            btnAllComments.setTextColor(0xff2a84c2);
            btnTGComments.setTextColor(0xff2a84c2);

            switch (v.getId()) {
                case R.id.btnAllComments:
                    isDisplayAll = true;
                    btnAllComments.setBackgroundResource(R.drawable.tab_left_blue_selected);
                    btnAllComments.setTextColor(Color.WHITE);
                    break;
                case R.id.btnTGComments:
                    isDisplayAll = false;
                    btnTGComments.setBackgroundResource(R.drawable.tab_right_blue_selected);
                    btnTGComments.setTextColor(Color.WHITE);
                    break;

            }

            // For example, tapping the second tab while showing all sets the flag to false and
            // reloads with "tgyc". Tapping the tab that is already selected only restyles it.
            if (isDisplayAll != isCurrentDisplayAll) {
                isCurrentDisplayAll = isDisplayAll;
                loadData();
            }

            return false;
        }
    };

    //endregion

    //region LoadData
    private boolean isLoadingNow = false;

    /**
     * Public so another screen can trigger it through AppContext.
     */
    public void loadData() {
        isLoadingNow = true;

        // The loading placeholder appears only before the first adapter exists; later reloads keep
        // the current rows until new data arrives.
        if (forecastCommentsAdapter == null) {
            displayListLoading(lstForecastComments);
        }
        BackgroundWorker bw = new BackgroundWorker(doLoadData, doLoadDataComplete);
        bw.runWorkerAsync(this);
    }

    private DoWorkHandler doLoadData = new DoWorkHandler() {

        @Override
        public void onDoing() {
            // The mode string is read from isCurrentDisplayAll when the worker runs, not when
            // loadData was called.
            arrayForecastComments = ForecastService.getForecastByQuarter(forecastStockCode, "-1", "-1", (isCurrentDisplayAll?"all":"tgyc"), 1);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler doLoadDataComplete = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every message clears the loading flag that re-enables the tabs; a failed load shows
            // the no-data row.
            isLoadingNow = false;
            // What 1 shows data and what 2 shows no-data; any other code only clears the flag.
            switch (msg.what) {
                case 1:
                    displayDataWithAdapter();
                    break;
                case 2:
                    displayListNoData(lstForecastComments);
                    break;
            }
        }
    };

    private void displayDataWithAdapter() {
        // A null or empty result shows the no-data row and leaves the existing adapter untouched.
        if (arrayForecastComments == null || arrayForecastComments.length() == 0) {
            displayListNoData(lstForecastComments);
            return;
        }

        if (forecastCommentsAdapter == null) {
            forecastCommentsAdapter = new ForecastCommentsAdapter(this, arrayForecastComments);
            lstForecastComments.setAdapter(forecastCommentsAdapter);
        } else {
            // If the list currently holds a different adapter, the cached one is attached again
            // before its data is replaced.
            if (lstForecastComments.getAdapter() != forecastCommentsAdapter) {
                lstForecastComments.setAdapter(forecastCommentsAdapter);
            }
            forecastCommentsAdapter.resetData(arrayForecastComments);
        }
    }

    //endregion

}
