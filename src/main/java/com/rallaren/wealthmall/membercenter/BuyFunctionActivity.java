/*
 * Lets the user pick functions and a purchase period, shows the total price, and submits an order.
 * On create, the period buttons are set up and a BackgroundWorker fetches all modules and the
 * user's owned roles. The load handler regroups the modules by parent, hides the buy button when
 * every child module is already owned, and creates the FunctionAdapter. resumPrice recomputes the
 * total from the selected modules and currentBuyTime when a period button is pressed or
 * resumPriceHanlder gets a message. The buy button sends the selected modules in the background
 * and, on success, returns RESULT_BUYFUNCTION with a "bought" extra.
 */
package com.rallaren.wealthmall.membercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.FunctionAdapter;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.UserService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyFunctionActivity extends BaseNavigationActivity {

	/**
	 * Result code passed to backWithAnim after a successful order, together with a "bought" extra
	 * set to true.
	 */
	public static final int RESULT_BUYFUNCTION = 102; // 购买功能成功

	private ListView lstFunctions;
	private TextView txtPrice;
	private RelativeLayout layContainer;
	private LinearLayout layBuyTime;
	
	/**
	 * Multiplier for the price, taken from the integer tag of the last pressed period button; it
	 * starts at 1.
	 */
	private int currentBuyTime = 1;
	
	private JSONArray arrayFunctions;
	/**
	 * Roles the user already holds; each funcode is matched against a module's moduleId.
	 */
	private JSONArray arrayMyFunctions;
    
    private FunctionAdapter functionAdapter;
    
    /**
     * Set by the background order job and read by doBuyComplete once the job finishes.
     */
    private boolean buyResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setNavigationTitle("功能定制");
		enableOtherButton("购买");
		
		// initBuyTimeButtons walks layBuyTime, so it needs that field already filled by loadViews.
		initBuyTimeButtons();
		loadFunctions();
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_buyfunction);
	}

	@Override
	protected void loadViews() {
		super.loadViews();
		
		layContainer = (RelativeLayout) findViewById(R.id.layContainer);
		lstFunctions = (ListView) findViewById(R.id.lstFunctions);
		layBuyTime = (LinearLayout) findViewById(R.id.layBuyTime);
		txtPrice = (TextView)findViewById(R.id.txtPrice);
		addLoadingViewToSelf();
	}

	/**
	 * Handed to FunctionAdapter; any message it receives recomputes the displayed price.
	 */
	@SuppressLint("HandlerLeak")
	private Handler resumPriceHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			resumPrice();
		}
	};
	
	public void resumPrice() {
		// 功能列表尚未加载完成
		if (functionAdapter == null) {
			return;
		}
		// Selected modules whose modulePrice is missing or not an int are left out of the sum.
		int totalPrice = 0;
		for (JSONObject objFunction : functionAdapter.getSelectedModules()) {
			try {
				totalPrice += objFunction.getInt("modulePrice");
			} catch (JSONException e) {
			}
		}
		
		totalPrice = totalPrice * currentBuyTime;
		
		// A 20-period purchase gets 10% off, and the compound assignment casts back to int,
		// dropping any fraction; e.g. prices 8 and 5 give 13 × 20 = 260, then 234.
		if (currentBuyTime == 20) {
			totalPrice *= 0.9;
		}
		
		txtPrice.setText(String.valueOf(totalPrice));
	}
	
	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
	}
	
	@Override
	protected void onClickNavigationBarOtherButton() {
		// A null adapter means the module list has not loaded yet, so buying is refused just as
		// for an empty selection.
		if (functionAdapter == null || functionAdapter.getSelectedModules().size() == 0) {
			toastShortMessage("请选择需要购买的功能！");
		} else {
			displayLoading("正在提交数据..");
			
			BackgroundWorker doBackground = new BackgroundWorker(doBuy, doBuyComplete);
			doBackground.runWorkerAsync(this);
		}
	}
	
	private DoWorkHandler doBuy = new DoWorkHandler() {
		@Override
		public void onDoing() {
			buyResult = UserService.createOrder(1, functionAdapter.getSelectedModules());
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler doBuyComplete = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Loading is hidden before the switch so that it closes on success, rejection and
			// error alike.
			hideLoading();
			
			switch (msg.what) {
			case 1:
				if (buyResult) {
					toastShortMessage("成功提交订单!");

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("bought", true);
					intent.putExtras(bundle);
					// On success the screen closes with the result code; when buyResult is false
					// the screen stays open so the user can submit again.
					backWithAnim(RESULT_BUYFUNCTION, intent);
				} else {
					toastShortMessage("提交失败，请稍后再试!");
				}
				break;
			case 2:
				toastShortMessage("提交数据时发生错误!");
				break;
			}
		}
	};
	
	/**
	 * 初始化按钮
	 */
	private void initBuyTimeButtons() {
		doSthToBuyTimeViews(0);
	} 
	    
	/**
	 * 对相关按钮的一般操作集合
	 * @param type 0:初始化，1：点击时操作
	 * */
	private void doSthToBuyTimeViews(int type) {
		boolean isFirst ; 
		// Every child of layBuyTime must be a LinearLayout row, and only views whose class is
		// exactly Button are handled, so Button subclasses are skipped.
		for(int i=0;i<layBuyTime.getChildCount();i++) {
			LinearLayout lay = (LinearLayout)layBuyTime.getChildAt(i);
			for(int j=0;j<lay.getChildCount();j++) {
				View vi = lay.getChildAt(j);
				if(vi.getClass() == Button.class) {
					Button btn = (Button)vi;
					switch (type) {
					case 0: //初始化时的操作
						isFirst = false;
						// Only the first button of the first row starts pressed.
						if(i==0&&j==0) {
							isFirst = true;
						}
						btn.setTextColor(Color.WHITE);
						btn.setBackgroundResource(isFirst?R.drawable.bg_buytime_pressed:R.drawable.bg_buytime_normal); 
						btn.setOnTouchListener(new android.view.View.OnTouchListener() {
							@SuppressLint("ClickableViewAccessibility") @Override
							public boolean onTouch(View v, MotionEvent event) {
								if(event.getAction() == MotionEvent.ACTION_DOWN) { 
									// 刷新价格
									currentBuyTime = Integer.parseInt(v.getTag().toString());
									// All buttons are reset before the touched one is marked; in
									// the other order the reset would clear its pressed look.
									doSthToBuyTimeViews(1);
									((Button)v).setBackgroundResource(R.drawable.bg_buytime_pressed); 
									resumPrice();
								}
								// Returning false leaves the event unconsumed, so the button's own
								// press handling still runs.
								return false;
							}
						});
						break;
					case 1: //点击后的操作
						btn.setBackgroundResource(R.drawable.bg_buytime_normal); 
						break;
					}
				} 
			}
		}
	} 
	
	private DoWorkHandler doLoadFunctions = new DoWorkHandler() {
		@Override
		public void onDoing() {
			arrayFunctions = UserService.queryModules();
			arrayMyFunctions = UserService.queryMyRole();
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler doLoadFunctionsComplete = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (arrayFunctions == null || arrayFunctions.length() == 0) {
					displayListNoData(lstFunctions);
				} else {
					JSONArray newArray = new JSONArray();
					int functionCount = 0;
					int buyCount = 0;

					try {
						for (int i = 0; i < arrayFunctions.length(); i++) {
							JSONObject objFunction = (JSONObject) arrayFunctions.get(i);
							String moduleId = objFunction.getString("moduleId");
							// Each top-level module goes in followed by its children, so the list
							// is grouped by parent; e.g. [a1 (parent A), A, B] becomes [A, a1, B].
							if (objFunction.getString("parentId").equals("")) {
								newArray.put(objFunction);

								for (int j = 0; j < arrayFunctions.length(); j++) {
									JSONObject objFunctionChild = (JSONObject) arrayFunctions.get(j);
									if (objFunctionChild.getString("parentId").equals(moduleId)) {
										newArray.put(objFunctionChild);
									}
								}
							} else {
								// Only child modules are counted, and buyCount rises at most once
								// per child, when some owned funcode equals its moduleId.
								for (int j = 0; j < arrayMyFunctions.length(); j++) {
									JSONObject objMyFunction = (JSONObject) arrayMyFunctions.get(j);
									if (objMyFunction.getString("funcode").equals(moduleId)) {
										buyCount++;
										break;
									}
								}

								functionCount++;
							}
						}
					} catch (JSONException ex) {
						
					}

					// When every child module is already owned there is nothing left to buy, so
					// the buy button is hidden; e.g. 4 children with 4 owned hides it.
					setOtherButtonVisible(functionCount != buyCount);

					functionAdapter = new FunctionAdapter(BuyFunctionActivity.this, newArray, arrayMyFunctions,
							resumPriceHanlder);
					lstFunctions.setAdapter(functionAdapter);
				}

				break;
			}
		}
	};
	
	private void loadFunctions() {
		// The loading placeholder is shown only before the adapter exists.
		if (functionAdapter == null) {
			displayListLoading(lstFunctions);
		}
		
		BackgroundWorker doBackground = new BackgroundWorker(doLoadFunctions, doLoadFunctionsComplete);
		doBackground.runWorkerAsync(this);
	}
}
