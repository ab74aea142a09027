/*
 * Shows one finance set's historical return as a percentage line chart, with a list of finance
 * sets below it. A caller passes the set id, industry and a first history array to
 * setHistoryProfitData. That call draws the chart from the array right away and loads the set list
 * on a BackgroundWorker. The four range buttons reload the history for a week, a month, a year or
 * all time, and the completion Handler redraws the chart. Worker code writes arrayFS and
 * arrayFinanceSetHistoryProfit, and the handlers read them. isLoadingNow blocks new range taps
 * until the pending history load finishes.
 */
package com.rallaren.wealthmall.financeset;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.FinanceSetAdapter;
import com.rallaren.wealthmall.base.BaseActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.PortfolioService;
import com.github.mikephil.charting.ChartData;
import com.github.mikephil.charting.ColorTemplate;
import com.github.mikephil.charting.DataSet;
import com.github.mikephil.charting.Entry;
import com.github.mikephil.charting.LineChart;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 投理财组合历史收益（历史投成）
* 
*/ 

@SuppressLint("ClickableViewAccessibility")
public class FinanceSetHistoryProfitActivity  extends BaseActivity {
	
	private LineChart linechart;
	private ListView lstFinanceSet;
	private Date beginDate;
	private Date endDate;	
	private JSONArray arrayFinanceSetHistoryProfit;

	private FinanceSetAdapter financeSetAdapter;

	private RelativeLayout layLineChartLoading;
	private Button btnWeek;
	private Button btnMonth;
	private Button btnYear;
	private Button btnAll;	
	private JSONArray arrayFS;
	private String financeSetId;
	private String currentIndustry;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		// Registers this instance with AppContext; setHistoryProfitData is public and is the only
		// place financeSetId and currentIndustry are set, and both background loads read them.
		AppContext.setFinanceSetHistoryProfitActivity(this);
	}

	@Override
	protected void setRootView() {
		this.setContentView(R.layout.activity_financesetprofit);		
	}

	@Override
	protected void loadViews() {
		linechart = (LineChart) findViewById(R.id.linechart);
		linechart.setDrawYValues(false);
		linechart.setUnit("%");
		linechart.setDrawUnitsInChart(true);		
		linechart.setDrawYValueOnTouch(true);
		linechart.setLineWidth(4);
		linechart.setYLegendCount(6);
		linechart.setRoundedYLegend(false);
		linechart.setTouchEnabled(false);
		linechart.setHighlightEnabled(true);
		linechart.setDragEnabled(true);
		linechart.setTouchEnabled(true);
		linechart.setChartLineEnabled(true);

		linechart.setDrawCircles(false);
		linechart.setDrawFilled(false);

	     // This TextView is handed to the chart as its marker view, drawn when a value is
	     // highlighted.
	     TextView contentView = new TextView(this);
	     contentView.setVisibility(View.VISIBLE);
	     contentView.setBackgroundColor(Color.WHITE);
	     contentView.setPadding(15, 15, 15, 15);
	     contentView.setText("Marker View");

		linechart.setDrawMarkerView(true);
		linechart.setMarkerView(contentView);	
		ColorTemplate ct = new ColorTemplate();		
		// One colour is registered because initLineChart only ever builds a single data set.
		ct.addDataSetColors(new int[] {R.color.linechart_blue}, this);
		linechart.setColorTemplate(ct);

		layLineChartLoading = (RelativeLayout) findViewById(R.id.layLoading);
		btnWeek = (Button) findViewById(R.id.btnWeek);
		btnMonth = (Button) findViewById(R.id.btnMonth);
		btnYear = (Button) findViewById(R.id.btnYear);
		btnAll = (Button) findViewById(R.id.btnAll);
		lstFinanceSet = (ListView)findViewById(R.id.lstFinanceSet);
	}

	@Override
	protected void addListenerToViews() {
		// All four buttons share one listener, which tells them apart by view id.
		btnWeek.setOnTouchListener(touchListner);
		btnMonth.setOnTouchListener(touchListner);
		btnYear.setOnTouchListener(touchListner);
		btnAll.setOnTouchListener(touchListner);

		lstFinanceSet.setOnItemClickListener(new SetItemClickListener());
	}
	
	//加载组合数据
	private DoWorkHandler doLoadSetData = new DoWorkHandler() {
		@Override
		public void onDoing() {
			String type = "all";
			String sort = "all";			
			arrayFS = PortfolioService.getFinanceSetList(type, sort, currentIndustry, 1);
		}		
	};

	// 加载组合数据完成更新界面
	@SuppressLint("HandlerLeak")
	private Handler doLoadSetDataComplete = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
			case 1:
					// Only message code 1 rebuilds the adapter, and a null arrayFS leaves the list
					// as it was.
					if (arrayFS != null) {						
						financeSetAdapter = new FinanceSetAdapter(FinanceSetHistoryProfitActivity.this, arrayFS, false, false, null, "hidesortnumber");
						lstFinanceSet.setAdapter(financeSetAdapter);																	
					}
				break;
			}
		}
	};
	
	private void loadSetData() {
		this.displayListLoading(lstFinanceSet);
		BackgroundWorker worker = new BackgroundWorker(doLoadSetData, doLoadSetDataComplete);
		worker.runWorkerAsync(this);			
	}
	
	private View.OnTouchListener touchListner = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Taps are ignored while a history load is pending; doLoadDataComplete clears the
			// flag.
			if (!isLoadingNow) {	//数据加载时，不能点击
				// Acts on ACTION_DOWN only; returning false lets the button's own press handling
				// continue.
				if (event.getAction() == MotionEvent.ACTION_DOWN ) {
					btnWeek.setBackgroundResource(R.drawable.tabfilter_bg);
					btnMonth.setBackgroundResource(R.drawable.tabfilter_bg);
					btnYear.setBackgroundResource(R.drawable.tabfilter_bg);
					btnAll.setBackgroundResource(R.drawable.tabfilter_bg);
					// Every button gets the unselected background and text colours first, then the
					// tapped one is highlighted; if the colour list cannot be parsed, the
					// exception is ignored and the old text colours stay.
					XmlResourceParser xrp = getResources().getXml(R.drawable.tabfilter_textcolor);
					ColorStateList csl;
					try {
						csl = ColorStateList.createFromXml(getResources(), xrp);
						btnWeek.setTextColor(csl);
						btnMonth.setTextColor(csl);
						btnYear.setTextColor(csl);						
						btnAll.setTextColor(csl);
						
					} catch (Exception e) {
						
					} 
					
					// Maps the button to the range index loadProfitHistory expects: week 0, month
					// 1, year 2, all 3.
					switch (v.getId()) {
					case R.id.btnWeek:
						btnWeek.setBackgroundResource(R.drawable.tabfilter_bg_pressed);
						btnWeek.setTextColor(getResources().getColor(R.color.tabfilter_textcolor_selected));
						loadProfitHistory(0);
						break;
					case R.id.btnMonth:
						btnMonth.setBackgroundResource(R.drawable.tabfilter_bg_pressed);
						btnMonth.setTextColor(getResources().getColor(R.color.tabfilter_textcolor_selected));
						loadProfitHistory(1);
						break;
					case R.id.btnYear:
						btnYear.setBackgroundResource(R.drawable.tabfilter_bg_pressed);
						btnYear.setTextColor(getResources().getColor(R.color.tabfilter_textcolor_selected));
						loadProfitHistory(2);
						break;
					case R.id.btnAll:
						btnAll.setBackgroundResource(R.drawable.tabfilter_bg_pressed);
						btnAll.setTextColor(getResources().getColor(R.color.tabfilter_textcolor_selected));
						loadProfitHistory(3);
						break;
					}
				}
			}
			return false;
		}
	};
	
	/**
	 * Must run after loadViews, since initLineChart uses linechart; the first chart comes from the
	 * passed array with no network call, and only the set list is fetched.
	 */
	public void setHistoryProfitData(String fsId, String currentIndustry, JSONArray listHistoryProfit) {
		this.financeSetId = fsId;
		this.currentIndustry = currentIndustry;
		arrayFinanceSetHistoryProfit = listHistoryProfit;
		//默认加载
		initLineChart();	
		loadSetData();		
	}		

	private boolean isLoadingNow = false;
	
	/**
	 * The overlay fades in over 300 ms and the flag is set before the worker starts; an index
	 * outside 0 to 3 keeps the previous beginDate and endDate.
	 */
	private void loadProfitHistory(int btnIndex) {
		this.displayViewWithAlphaAnim(layLineChartLoading, true, 300);
		isLoadingNow = true;
		switch (btnIndex){
		case 0:
			beginDate = AppUtil.getPrevWeekDay();
			endDate = new Date();
			break;
		case 1:
			beginDate = AppUtil.getPrevMonthDay();
			endDate = new Date();
			break;
		case 2:
			beginDate = AppUtil.getPrevYearDay();
			endDate = new Date();
			break;
		case 3:
			// The "all" range uses a fixed early start date so the query spans the whole history
			// up to now.
			beginDate = AppUtil.getDateFromString("1987-01-01");
			endDate = new Date();
			break;				
		}
		BackgroundWorker worker = new BackgroundWorker(doLoadData, doLoadDataComplete);
		worker.runWorkerAsync(this);		
	}

	private DoWorkHandler doLoadData = new DoWorkHandler() {
		@Override
		public void onDoing() {
			// Runs on the worker and replaces the shared array that initLineChart later reads on
			// the handler side.
			arrayFinanceSetHistoryProfit = PortfolioService.getFinanceSetHistoryProfit(beginDate, endDate, financeSetId);
		}		
	};

	@SuppressLint("HandlerLeak")
	private Handler doLoadDataComplete = new Handler() {
		@Override
		public void handleMessage(Message m) {
			// The flag is cleared and the overlay hidden for any message code, so the buttons work
			// again even when the chart is not redrawn; only code 1 redraws.
			isLoadingNow = false;
			displayViewWithAlphaAnim(layLineChartLoading, false, 300);

			switch (m.what) {
			case 1:
				initLineChart();
				break;
			}
		}
	};	
	
	private void initLineChart() {
		// setData is called only after both loops, so a JSONException from any row leaves the
		// chart showing its previous data; a null array also leaves it unchanged.
		try {			
			ArrayList<String> xVals = new ArrayList<String>();
			if (arrayFinanceSetHistoryProfit != null) {
				for (int i = 0; i < arrayFinanceSetHistoryProfit.length(); i++) {
					// Labels reformat each returnDate from "yyyy-MM-dd" to "MM-dd", dropping the
					// year.
					xVals.add(AppUtil.getDateFormatString(AppUtil.getDateFromString(arrayFinanceSetHistoryProfit.getJSONObject(i).get("returnDate").toString(), "yyyy-MM-dd"), "MM-dd"));
				}

				ArrayList<Entry> yVals = new ArrayList<Entry>();
				// Because maxValue starts at 0, a series with only negative values still gets a y
				// range whose top is 0 + 4.
				float minValue = 1000000;
				float maxValue = 0;
				for (int i = 0; i < arrayFinanceSetHistoryProfit.length(); i++) {
					// The value is treated as a ratio to 1 and turned into a percent: 1.052 gives
					// (1.052 - 1) * 100 = 5.2. The entry index i lines up with the label at the
					// same position in xVals.
					float val = (AppUtil.getFloatValue(arrayFinanceSetHistoryProfit.getJSONObject(i).get("value")) - 1) * 100;
					yVals.add(new Entry(val, i));				
					if (val < minValue) {
						minValue = val;
					}
					if (val > maxValue) {
						maxValue = val;
					}
				}

				DataSet set1 = new DataSet(yVals, 0);

				ArrayList<DataSet> dataSets = new ArrayList<DataSet>();
				dataSets.add(set1);

				ChartData data = new ChartData(xVals, dataSets);		
				linechart.setData(data);			
				// Pads the range by 4 percentage points on each side: values from 2.5 to 7.1 give
				// a y range of -1.5 to 11.1.
				linechart.setYRange(minValue - 4, maxValue + 4);
				linechart.invalidate();		
			}
		} catch (JSONException e) {
			
		}
	}
	
	/**
	 * Opens the detail screen for the tapped row. The row object comes from
	 * getItemHistory(position), and its id and name are passed as the FSId and FSName extras. The
	 * launch goes through the detail activity stored in AppContext. If either key is missing, the
	 * JSONException is swallowed and nothing opens.
	 */
	private class SetItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {  

        	try {
				JSONObject objCurrent = (JSONObject) financeSetAdapter.getItemHistory(position);
				Intent intent = new Intent(AppContext.getFinanceSetDetailActivity(), FinanceSetDetailActivity.class);		
				Bundle bundle = new Bundle();
				bundle.putString("FSId", objCurrent.getString("id"));
				bundle.putString("FSName", objCurrent.getString("name"));		
				intent.putExtras(bundle);
				AppContext.getFinanceSetDetailActivity().displayActivity(intent);
        	} catch (JSONException e) {
			}								
        }  
	}	
}
