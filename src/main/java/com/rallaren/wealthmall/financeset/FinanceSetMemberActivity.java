/*
 * Shows one finance set's header, its member stocks and a profit line chart, and passes the rest
 * of the fetched data to sibling screens reached through AppContext. onCreate reads the set id and
 * calls loadFinanceSetDetail. That starts a BackgroundWorker whose doLoadSetDetail fills the
 * shared JSON fields, and doLoadSetDetailComplete later reads those fields to fill views, build
 * the chart and feed the favourite, description, history-profit and comments screens. loadViews
 * must have bound lstStocks and the text views before loadFinanceSetDetail and the handler touch
 * them.
 */
package com.rallaren.wealthmall.financeset;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.FinanceSetFinancialsAdapter;
import com.rallaren.wealthmall.base.BaseActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.AsyncImageLoader;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.IAService;
import com.rallaren.wealthmall.webservice.PortfolioService;
import com.rallaren.wealthmall.webservice.UserService;
import com.github.mikephil.charting.ChartData;
import com.github.mikephil.charting.ColorTemplate;
import com.github.mikephil.charting.DataSet;
import com.github.mikephil.charting.Entry;
import com.github.mikephil.charting.Highlight;
import com.github.mikephil.charting.LineChart;
import com.github.mikephil.charting.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the chart's value listener in loadViews; both callbacks are empty, so
 * selections have no effect here.
 */
public class FinanceSetMemberActivity extends BaseActivity implements OnChartValueSelectedListener {
	private ListView lstStocks;
	private FinanceSetFinancialsAdapter stocksAdapter;
	
	/**
	 * Taken from the "FSId" extra and used as the key for every service call in doLoadSetDetail.
	 */
	private String financeSetId;
	
	private ImageView imgPhoto;
	private TextView txtCreator, txtCreated, txtLastModified, txtDayReturn, txtMonthReturn, txtReturnRate;
		
	private AsyncImageLoader asyncImageLoader;
	
	/**
	 * Stays false until the worker overwrites it; the handler then pushes it to the detail screen
	 * whether or not the detail loaded.
	 */
	private boolean isFav = false;
	/**
	 * These fields are written by onDoing and read by the completion handler; each stays null when
	 * its service returns nothing.
	 */
	private JSONObject objFinanceSetDetail;
	private JSONObject objCreatorInfo;
	private JSONArray arrayFinanceSetHistoryProfit;
	private JSONArray arrayFinanceSetComments;
	/**
	 * Comes from the detail's "industry" value and is passed on with the history profit data.
	 */
	private String currentIndustry;
	
	/**
	 * Runs the remote calls one after another; creator info is fetched only when the detail
	 * exists, and a missing "creatorId" leaves objCreatorInfo null.
	 */
	private DoWorkHandler doLoadSetDetail = new DoWorkHandler() {
		@Override
		public void onDoing() {
			isFav = PortfolioService.isFavorite(financeSetId);
			objFinanceSetDetail = PortfolioService.getFinanceSetDetail(financeSetId);
			
			// The start date reaches back far enough to ask for the whole profit history, ending
			// today.
			Date dtStart = AppUtil.getDateFromString("1987-01-01");
			Date dtEnd = new Date();
			arrayFinanceSetHistoryProfit = PortfolioService.getFinanceSetHistoryProfit(dtStart, dtEnd, financeSetId);
			
			arrayFinanceSetComments = IAService.getRoomChatRecord(financeSetId, 1);
			
			if (objFinanceSetDetail != null) {
	    		try {
					objCreatorInfo = UserService.getUserInfo(objFinanceSetDetail.getString("creatorId"));
				} catch (JSONException e) {}
	    	}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler doLoadSetDetailComplete = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				AppContext.getFinanceSetDetailActivity().setIsFav(isFav);
				if (objFinanceSetDetail == null) {
					toastShortMessage("找不到相关的组合数据");
				} else {
					try {
						AppContext.getFinanceSetDetailActivity().setFinanceSetName(objFinanceSetDetail.getString("name"));
						
						// The full URL is the site base address plus the detail's relative "image"
						// path; it is also stored as the view's tag.
						String imgUrl = AppContext.getWebSiteBaseAddress() + objFinanceSetDetail.getString("image");
						imgPhoto.setTag(imgUrl);
						// A cached drawable is shown at once; otherwise the nopic placeholder is
						// shown until the async callback replaces it.
						Drawable drawable = asyncImageLoader.getCache(imgUrl);
						if (drawable != null) {
							imgPhoto.setImageDrawable(drawable);
						} else {
							imgPhoto.setImageResource(R.drawable.nopic);
							asyncImageLoader.loadDrawable(imgUrl, new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable, String imageUrl) {
									imgPhoto.setImageDrawable(imageDrawable);
								}
							}, R.drawable.nopic);
						}
						
						txtCreator.setText("创建人：" + AppUtil.getFineText(objFinanceSetDetail.getString("creator")));
						txtCreated.setText("创建日期：" + AppUtil.getFineText(objFinanceSetDetail.getString("creatDate")));
						txtLastModified.setText("最后更新：" + AppUtil.getFineText(objFinanceSetDetail.getString("lastUpdateDate")));
						txtDayReturn.setText(AppUtil.getDecimalPercentText(objFinanceSetDetail.getString("dayReturn")));
						txtMonthReturn.setText(AppUtil.getDecimalPercentText(objFinanceSetDetail.getString("monthReturn")));
						txtReturnRate.setText(AppUtil.getDecimalPercentText(objFinanceSetDetail.getString("returnRate")));
						currentIndustry = objFinanceSetDetail.getString("industry");
	            		
	            		// getJSONArray throws when "financialList" is missing, which jumps to the
	            		// empty catch and skips the description, history, comments and chart
	            		// steps.
	            		JSONArray arrayFinancials = objFinanceSetDetail.getJSONArray("financialList");
						// An empty list means the stocks are hidden: a logged-out user gets a
						// login row and a logged-in user a buy row, which SetItemClickListener
						// routes by the row's tag.
						if (arrayFinancials == null || arrayFinancials.length() == 0) {
							if (AppContext.getCurrentUserId() == null) {
								displayListRequiredLogin(lstStocks, "对不起，您没有查看具体股票的权限， 点击此处登录");
							} else {
								displayListNoPermission(lstStocks, "对不起，您没有查看具体股票的权限，请点击此处购买");
							}
						} else {
							stocksAdapter = new FinanceSetFinancialsAdapter(FinanceSetMemberActivity.this, arrayFinancials);
							lstStocks.setAdapter(stocksAdapter);
						}
					
						// Creator text is "company - name" (nickname when name is empty), then
						// "：\n" and the work resume when present. For example, company "A", name
						// "" and nickname "b" give "A - b". It stays empty when objCreatorInfo is
						// null.
						String description = "";
						
						if (objCreatorInfo != null) {
							if (objCreatorInfo.has("company") && objCreatorInfo.getString("company") != null && !objCreatorInfo.getString("company").equals("")) {
							    description += objCreatorInfo.getString("company") + " - ";
							}
			          
							// getString throws when "name" is absent, so a creator without that
							// key ends the handler in the catch.
							if (!objCreatorInfo.getString("name").equals("") && objCreatorInfo.getString("name") != null) {
								description += objCreatorInfo.getString("name");
							} else {
								description += objCreatorInfo.getString("nickname");
							}
				    
							if (objCreatorInfo.has("workResume") && objCreatorInfo.getString("workResume") != null && !objCreatorInfo.getString("workResume").equals("")) {
								description += "：\n";
								description += objCreatorInfo.getString("workResume");
							}
				          
				          	// The fallback text applies only when creator info exists but yields
				          	// nothing.
				          	if (description.equals("")) {
				        	  description += "暂无信息";
							}
						}
			      
						// Description and detail are passed through getFineText; the creator text
						// goes as built.
						AppContext.getFinanceSetDescriptionActivity().setFinanceSetDescription(AppUtil.getFineText(objFinanceSetDetail.getString("description")),
						        description,
						        AppUtil.getFineText(objFinanceSetDetail.getString("detail")));
			      
						AppContext.getFinanceSetHistoryProfitActivity().setHistoryProfitData(financeSetId, currentIndustry, arrayFinanceSetHistoryProfit);
			      
						AppContext.getFinanceSetCommentsActivity().showData(arrayFinanceSetComments);
						
						//显示走势图
						initLineChart();
	            	} catch (JSONException e) {}
				}
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Null when the extra is absent; the services then receive a null id.
		financeSetId = intent.getStringExtra("FSId");
		
		// Starts the load before asyncImageLoader is created; the completion handler uses that
		// loader when it runs.
		loadFinanceSetDetail();
		
		asyncImageLoader = new AsyncImageLoader();
		
		// Registers this screen in AppContext so other screens can reach it.
		AppContext.setFinanceSetMemberActivity(this);
	}
	
	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_financesetmember);
	}

	@Override
	protected void loadViews() {
		lstStocks = (ListView)findViewById(R.id.lstStocks);
		
		imgPhoto = (ImageView)findViewById(R.id.imgPhoto);
		txtCreator = (TextView)findViewById(R.id.txtCreator);
    	txtCreated = (TextView)findViewById(R.id.txtCreated);
    	txtLastModified = (TextView)findViewById(R.id.txtLastModified);
    	txtDayReturn = (TextView)findViewById(R.id.txtDayReturn);
    	txtMonthReturn = (TextView)findViewById(R.id.txtMonthReturn);
    	txtReturnRate = (TextView)findViewById(R.id.txtReturnRate);
		
		//LineChart
        linechart = (LineChart) findViewById(R.id.linechart);
        // The chart shows percentages and draws no value labels; touch, drag and highlight end up
        // enabled.
        linechart.setOnChartValueSelectedListener(this);
        linechart.setDrawYValues(false);
        linechart.setUnit("%");
        linechart.setDrawUnitsInChart(true);
        linechart.setDrawYValueOnTouch(true);
        linechart.setUnit("%");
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
        // The marker is a plain white padded TextView with fixed text, shown on touch.
        TextView tv = new TextView(this);
        tv.setVisibility(View.VISIBLE);
        tv.setBackgroundColor(Color.WHITE);
        tv.setPadding(15, 15, 15, 15);
        tv.setText("Marker View");
        linechart.setDrawMarkerView(true);
        linechart.setMarkerView(tv);
        // A single line colour, resolved from the resource id with this context.
        ColorTemplate colorTemplate = new ColorTemplate();
        colorTemplate.addDataSetColors(new int[] {R.color.linechart_blue}, this);
        linechart.setColorTemplate(colorTemplate);
	}

	@Override
	protected void addListenerToViews() {
		lstStocks.setOnItemClickListener(new SetItemClickListener());
	}
	
	/**
	 * Routes taps by the row's tag. "login" opens login, "nopermission" opens the buy screen and
	 * "loading" is ignored. Any other tag, or none, opens FinancialDetailActivity with the stock's
	 * "code" and "name" as FCode and FName.
	 */
	private class SetItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				if (view.getTag() != null) {
					String cTag = view.getTag().toString();
					
					if (cTag.equals("login")) {
						toastShortMessage("请先登录");
						AppContext.getMainActivity().showUserLoginFromAG(AppContext.getFinanceSetDetailActivity());
					} else if (cTag.equals("nopermission")) {
						AppContext.getMainActivity().showBuyFunctionsFromAG(AppContext.getFinanceSetDetailActivity());
					} else if (cTag.equals("loading")) {
						
					} else {
						// Relies on stocksAdapter having been set by the handler; a missing "code"
						// or "name" drops the tap in the empty catch.
						JSONObject current = (JSONObject)stocksAdapter.getItem(position);
						
						Bundle b = new Bundle();
						b.putString("FCode", current.getString("code"));
						b.putString("FName", current.getString("name"));
						
						// The intent is built from the parent detail activity and started through
						// its displayActivity, not through this screen.
						Intent intent = new Intent(AppContext.getFinanceSetDetailActivity(), FinancialDetailActivity.class);
						intent.putExtras(b);
						AppContext.getFinanceSetDetailActivity().displayActivity(intent);
					}
				} else {
					JSONObject current = (JSONObject)stocksAdapter.getItem(position);
					
					Bundle b = new Bundle();
					b.putString("FCode", current.getString("code"));
					b.putString("FName", current.getString("name"));
					
					Intent intent = new Intent(AppContext.getFinanceSetDetailActivity(), FinancialDetailActivity.class);
					intent.putExtras(b);
					AppContext.getFinanceSetDetailActivity().displayActivity(intent);
				}
			} catch (JSONException e) {}
		}
	}
	
	/**
	 * Shows a loading row first, then fetches on a new worker; each call overwrites the shared
	 * fields.
	 */
	public void loadFinanceSetDetail() {
		displayListLoading(lstStocks);
		
		BackgroundWorker worker = new BackgroundWorker(doLoadSetDetail, doLoadSetDetailComplete);
		worker.runWorkerAsync(this);
	}
   
	private LineChart linechart;
	
	@Override
	public void onValuesSelected(Entry[] entries, Highlight[] highlights) {
	}

	@Override
	public void onNothingSelected() {
	}
	
	/**
	 * X labels are each record's "returnDate" reformatted to MM-dd. Y values are (value - 1) *
	 * 100, the return in percent: 1.05 gives 5.0 and 0.97 gives -3.0.
	 */
	private void initLineChart() {
        try {
        	ArrayList<String> xVals = new ArrayList<String>();
        	for (int i = 0; i < arrayFinanceSetHistoryProfit.length(); i++) {
        		// Parsed as yyyy-MM-dd and shown without the year, so the same day in different
        		// years gets the same label.
        		Date dt = AppUtil.getDateFromString(arrayFinanceSetHistoryProfit.getJSONObject(i).get("returnDate").toString(), "yyyy-MM-dd");
        		String dtText = AppUtil.getDateFormatString(dt, "MM-dd");
        		
        		xVals.add(dtText);
        	}

        	ArrayList<Entry> yVals = new ArrayList<Entry>();

        	// ymax starts at 0, so an all-negative series keeps 0 as its top. Values -3 and -1
        	// give the range -5 to 2.
        	float ymin = 1000000.0f;
        	float ymax = 0;
     
        	for (int i = 0; i < arrayFinanceSetHistoryProfit.length(); i++) {
        		float val = (AppUtil.getFloatValue(arrayFinanceSetHistoryProfit.getJSONObject(i).get("value")) - 1) * 100;

        		// The entry index i ties each value to the label at the same position in xVals.
        		yVals.add(new Entry(val, i));
        		
        		if (val < ymin) {
        			ymin = val;
        		}
        		
        		if (val > ymax) {
        			ymax = val;
        		}
        	}
     
        	// create a dataset and give it a type
        	DataSet set1 = new DataSet(yVals, 0);
     
        	ArrayList<DataSet> dataSets = new ArrayList<DataSet>();
        	dataSets.add(set1); // add the datasets
     
        	// create a data object with the datasets
        	ChartData data = new ChartData(xVals, dataSets);

        	// set data
        	linechart.setData(data);
        	// Pads the y range by 2 percentage points on each side of the data.
        	linechart.setYRange(ymin - 2, ymax + 2);
        	linechart.invalidate();
        } catch (JSONException e) {}
	}
}
