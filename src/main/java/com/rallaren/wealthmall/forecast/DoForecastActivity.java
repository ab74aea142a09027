/*
 * Form for submitting one user's earnings-per-share and revenue forecast for a chosen quarter of a
 * stock, above a table of historical figures. On start, loadData fetches "ptjz" data and, when a
 * user is signed in, that user's own forecasts over the factQuarters range, and doLoadDataComplete
 * spreads them across three rows of TextViews. Submitting validates the fields in order, splits
 * the chosen quarter label on "Q", and runs ForecastService.forecast on a BackgroundWorker. On
 * success, other open forecast screens registered in AppContext are told to reload and the screen
 * closes. Worker results pass to the handlers through fields such as forecastResult,
 * sfForecastData and ptForecastData.
 */
package com.rallaren.wealthmall.forecast;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.util.MessageBox;
import com.rallaren.wealthmall.webservice.ForecastService;

/**
 * 用户在此页面进行预测
 * 
 */
public class DoForecastActivity extends BaseNavigationActivity {

	private LinearLayout layQuarter;
	private LinearLayout layEPS;
	private LinearLayout layPriceValue;
	private TextView txtHistoryTitle;
	private Button btnForecastQuarter;
	private EditText edtEPS;
	private EditText edtYingShou;
	private EditText edtReason;

	private String forecastStockCode;
	private String forecastStockName;
	/**
	 * Quarter labels hold the year before "Q" and the quarter number after it; both splitting and
	 * display depend on that shape.
	 */
	private String[] forecastQuarters;
	private String[] factQuarters;

	/**
	 * -1 means no quarter chosen yet, which blocks submission until OnSelectForecastQuarter sets a
	 * real index.
	 */
	private int currentSelectQuarterIndex = -1;

	private String sfForecastData;
	private String ptForecastData;
	private String forecastYear;
	private String forecastQuarter;
	private String eps;
	private String yingshou;
	private String reason;
	private boolean forecastResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		forecastStockCode = getIntent().getStringExtra("ForecastStockCode");
		forecastStockName = getIntent().getStringExtra("ForecastStockName");
		txtHistoryTitle.setText(forecastStockName + "("
				+ forecastStockCode + ") / 历史数据");

		// 历史季度
		factQuarters = AppUtil.getForecastQuarters(6, 1, true);
		// 可预测季度
		forecastQuarters = AppUtil.getForecastQuarters(0, 7, true);

		setNavigationTitle("我来预测");
		enableOtherButton("提交");
		addLoadingViewToSelf();
		// Called last because the worker reads forecastStockCode and factQuarters, which are set
		// above.
		loadData();
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_doforecast);
	}

	@Override
	protected void loadViews() {
		super.loadViews();
		layQuarter = (LinearLayout) findViewById(R.id.layQuarter);
		layEPS = (LinearLayout) findViewById(R.id.layEPS);
		layPriceValue = (LinearLayout) findViewById(R.id.layPriceValue);
		txtHistoryTitle = (TextView) findViewById(R.id.txtHistoryTitle);
		btnForecastQuarter = (Button) findViewById(R.id.btnForecastQuarter);
		edtEPS = (EditText) findViewById(R.id.edtEPS);
		edtYingShou = (EditText) findViewById(R.id.edtYingShou);
		edtReason = (EditText) findViewById(R.id.edtReason);
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
		btnForecastQuarter.setOnClickListener(OnClickButton);
	}

	@Override
	protected void onClickNavigationBarOtherButton() {
		// The checks run in order and stop at the first failure, focusing that field; only an
		// empty string counts as missing.
		if (currentSelectQuarterIndex == -1) {
			toastShortMessage("请选择预测季度！");
		} else if (edtEPS.getText().toString().equals("")) {
			toastShortMessage("请输入每股收益预测值！");
			edtEPS.requestFocus();
		} else if (edtYingShou.getText().toString().equals("")) {
			toastShortMessage("请输入营业收入预测值！");
			edtYingShou.requestFocus();
		} else if (edtReason.getText().toString().equals("")) {
			toastShortMessage("请填写预测理由！");
			edtReason.requestFocus();
		} else {
			// 进行预测
			forecastYear = forecastQuarters[currentSelectQuarterIndex]
					.split("Q")[0];
			forecastQuarter = forecastQuarters[currentSelectQuarterIndex]
					.split("Q")[1];
			eps = edtEPS.getText().toString();
			yingshou = edtYingShou.getText().toString();
			reason = edtReason.getText().toString();
			// Loading stays visible and inputs stay disabled until DoForecastCompleted runs, which
			// blocks a second submit.
			displayLoading();
			enabledControls(false);
			BackgroundWorker bw = new BackgroundWorker(DoForecast,
					DoForecastCompleted);
			bw.runWorkerAsync(this);
		}
	}

	private DoWorkHandler DoForecast = new DoWorkHandler() {

		@Override
		public void onDoing() {
			forecastResult = ForecastService.forecast(forecastStockCode,
					forecastStockName, eps, yingshou, forecastYear,
					forecastQuarter, reason);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler DoForecastCompleted = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			hideLoading();
			enabledControls(true);
			// Value 1 reports the service result; value 2 shows the text found under "error_msg"
			// in the message data.
			switch (msg.what) {
			case 1:
				if (forecastResult) {
					toastShortMessage("成功提交预测数据！");
					if (AppContext.getForecastDataActivity() != null) {
						AppContext.getForecastDataActivity()
								.loadFinancialDetail();// 重新加载个股详细信息
						// The detail screen is refreshed only when the data screen also exists,
						// because this check is nested inside that one.
						if (AppContext.getForecastDetailActivity() != null) {
							AppContext.getForecastDetailActivity()
									.displayForecastSelf(); // 显示我已预测信息
						}
					}
					if (AppContext.getForecastCommentsActivity() != null)
						AppContext.getForecastCommentsActivity().loadData(); // 重新加载所有预测
					if (AppContext.getForecastSelfActivity() != null)
						AppContext.getForecastSelfActivity().loadData();// 重新加载我的预测
					// The screen is left only on success, so after a failure the entered values
					// remain for a retry.
					backWithAnim();
				} else {
					toastShortMessage("提交预测数据失败，请稍后再试！");
				}
				break;
			case 2:
				toastShortMessage("错误信息："
						+ msg.getData().getString("error_msg"));
				break;
			}
		}
	};

	public void loadData() {
		BackgroundWorker bw = new BackgroundWorker(doLoadData,
				doLoadDataComplete);
		bw.runWorkerAsync(this);
	}

	private DoWorkHandler doLoadData = new DoWorkHandler() {

		@Override
		public void onDoing() {
			// With no signed-in user, sfForecastData stays null and the user's cells show "----".
			if (AppContext.getCurrentUserId() != null) {
				sfForecastData = ForecastService.getForecastsByUserAndDate(
						AppContext.getCurrentUserId(), forecastStockCode,
						factQuarters[0].replace("Q", ""),
						factQuarters[factQuarters.length - 1].replace("Q", ""));
			}
			ptForecastData = ForecastService.getForecastsByUserAndDate("ptjz",
					forecastStockCode, factQuarters[0].replace("Q", ""),
					factQuarters[factQuarters.length - 1].replace("Q", ""));
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doLoadDataComplete = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				TextView txt = null;
				String[] sf = null;
				String[] pt = null;
				if (sfForecastData != null) {
					// Each reply is split into one array per source: EPS values start at index 0
					// and revenue values start at index 9.
					sf = sfForecastData.split(",");
				}
				if (ptForecastData != null) {
					pt = ptForecastData.split(",");
				}
				// 显示季度
				for (int i = 0; i < layQuarter.getChildCount(); i++) {
					// Each quarter cell shows the year and "Q" plus the quarter on two lines; this
					// needs factQuarters to have at least as many entries as layQuarter has cells.
					txt = (TextView) layQuarter.getChildAt(i);
					txt.setText(factQuarters[i].split("Q")[0] + "\n"
							+ "Q" + factQuarters[i].split("Q")[1]);
				}
				// 显示每股收益
				for (int i = 0; i < layEPS.getChildCount(); i++) {
					txt = (TextView) layEPS.getChildAt(i);
					if (i <= 5) {// 前6项为ptjz的数据
						// The same index is used for both sources, so the user's columns read from
						// position 6 onward in their own array.
						txt.setText(getFineText(pt, i, true));
					} else {// 其余为我的预测
						txt.setText(getFineText(sf, i, true));
					}
				}
				// 显示营业收入
				for (int i = 0; i < layPriceValue.getChildCount(); i++) {
					txt = (TextView) layPriceValue.getChildAt(i);
					if (i <= 5) {
						// Revenue is offset by 9, so column 2 reads element 11 of the "ptjz"
						// array.
						txt.setText(getFineText(pt, i + 9, false));
					} else {
						txt.setText(getFineText(sf, i + 9, false));
					}
				}
				break;
			}
		}

	};

	private View.OnClickListener OnClickButton = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnForecastQuarter:
				MessageBox.showSingleChoice(DoForecastActivity.this,
						forecastQuarters,
						(currentSelectQuarterIndex == -1) ? 0
								: currentSelectQuarterIndex, "请选择预测季度",
						OnSelectForecastQuarter);
				break;
			}
		}
	};

	private DialogInterface.OnClickListener OnSelectForecastQuarter = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Negative values of which do not select a quarter, but the dialog is closed in every
			// case.
			if (which >= 0) {
				currentSelectQuarterIndex = which;
				btnForecastQuarter.setText(forecastQuarters[which]);
			}
			dialog.dismiss();
		}
	};

	private String getFineText(String[] values, int index, boolean isEPS) {
		// The result is "----" when the array is null, when the element is null, or when the
		// element is the text "null"; otherwise EPS uses the pattern "0.00" and revenue uses "0".
		String ret = "----";
		if (values != null) {
			if (values[index] != null && (!values[index].equals("null"))) {
				ret = AppUtil.getDecimalText(values[index],
						isEPS ? "0.00" : "0");
			}
		}
		return ret;
	}

	private void enabledControls(boolean allow) {
		btnForecastQuarter.setEnabled(allow);
		edtEPS.setEnabled(allow);
		edtYingShou.setEnabled(allow);
		edtReason.setEnabled(allow);
	}

}
