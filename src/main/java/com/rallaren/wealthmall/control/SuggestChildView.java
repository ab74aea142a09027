/*
 * Builds one suggestion card from a JSON object, and displayType picks the layout: 0 is a finance
 * set, 1 a forecast, 2 a survey. initView inflates the card into this view, fills its labels from
 * the JSON keys for that type and wires the open button. The button starts the matching detail
 * activity through the news info activity that AppContext returns. A missing key throws
 * JSONException, which ends binding at that field, and any other displayType leaves the labels
 * unset and makes the button do nothing.
 */
package com.rallaren.wealthmall.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.financeset.FinanceSetDetailActivity;
import com.rallaren.wealthmall.forecast.ForecastDetailActivity;
import com.rallaren.wealthmall.report.ReportInfoActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestChildView extends RelativeLayout {

	private Context currentContext;
	private JSONObject objData;
	private int currentDisplayType;

	public SuggestChildView(Context context, JSONObject obj, int displayType) {
		super(context);
		currentContext = context;
		objData = obj;
		currentDisplayType = displayType;
		initView();
	}

	private void initView() {
		// Attaching to this view makes the inflated widgets its children, which is why the
		// findViewById calls below find them.
		LayoutInflater.from(currentContext).inflate(R.layout.view_suggestchild, this, true);

		Button btnOpen = (Button) findViewById(R.id.btnOpen);
		TextView txtName = (TextView) findViewById(R.id.txtName);
		TextView txtDes1 = (TextView) findViewById(R.id.txtDes1);
		TextView txtValue1 = (TextView) findViewById(R.id.txtValue1);
		TextView txtDes2 = (TextView) findViewById(R.id.txtDes2);
		TextView txtValue2 = (TextView) findViewById(R.id.txtValue2);

		btnOpen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					// Types 0 and 1 send identifiers as intent extras, while type 2 puts the whole
					// JSON object in AppContext for the report screen to pick up.
					switch (currentDisplayType) {
					case 0: // financeset
						Intent intentFS = new Intent(AppContext.getNewsInfoActivity(), FinanceSetDetailActivity.class);

						Bundle bundleFS = new Bundle();
						bundleFS.putString("FSId", objData.getString("id"));
						bundleFS.putString("FSName", objData.getString("name"));
						intentFS.putExtras(bundleFS);
						AppContext.getNewsInfoActivity().displayActivity(intentFS);
						break;

					case 1: // forecasts
						Intent intentFD = new Intent(AppContext.getNewsInfoActivity(), ForecastDetailActivity.class);

						Bundle bundleFD = new Bundle();
						bundleFD.putString("StockCode", objData.getString("stockCode"));
						bundleFD.putString("StockName", objData.getString("stockName"));
						intentFD.putExtras(bundleFD);
						AppContext.getNewsInfoActivity().displayActivity(intentFD);
						break;

					case 2: // surveys
						Intent intentRI = new Intent(AppContext.getNewsInfoActivity(), ReportInfoActivity.class);
						AppContext.setCurrentCompanyReport(objData);
						AppContext.getNewsInfoActivity().displayActivity(intentRI);
						break;
					}

				} catch (JSONException ex) {
				}
			}
		});

		try {

			switch (currentDisplayType) {
			case 0: // financeset
				btnOpen.setBackgroundResource(R.drawable.btn_blue_round);
				txtName.setText(objData.getString("name"));

				// Only the first four characters are kept, so a six-character company name shows
				// four.
				String companyName = AppUtil.getFineText(objData.getString("creatorCompany"), "未知");
				if (companyName.length() > 4) {
					companyName = companyName.substring(0, 4);
				}
				txtDes1.setText(companyName);
				txtValue1.setText("- " + AppUtil.getFineText(objData.getString("creator"), "未知"));
				txtDes2.setText("收益率:");

				// The sign of the parsed rate picks one of three text colours, one each for
				// positive, negative and zero.
				double returnRate = AppUtil.getDecimalValue(objData.getString("returnRate"));
				txtValue2.setText(AppUtil.getDecimalPercentText(objData.getString("returnRate")));

				if (returnRate > 0) {
					txtValue2.setTextColor(0xFFF51700);
				} else if (returnRate < 0) {
					txtValue2.setTextColor(0xFF13CB00);
				} else {
					txtValue2.setTextColor(0xFF7C7C7C);
				}
				break;

			case 1: // forecasts
				btnOpen.setBackgroundResource(R.drawable.btn_pink_round);
				txtName.setText(objData.getString("stockName"));
				txtDes1.setText("EPS-Q" + objData.getString("quarter") + ":");
				// EPS goes through the "0.00" pattern and price through "0".
				txtValue1.setText(AppUtil.getDecimalText(objData.getString("eps"), "0.00"));
				txtDes2.setText("营收:");
				txtValue2.setText(AppUtil.getDecimalText(objData.getString("price"), "0"));
				break;

			case 2: // surveys
				btnOpen.setBackgroundResource(R.drawable.btn_yellow_round);
				txtName.setText(objData.getString("title"));
				txtDes1.setText("状态:");
				txtValue1.setText(objData.getString("status"));
				txtDes2.setText("人数:");
				txtValue2.setText(objData.getString("numOfPeoper"));

				break;

			}
		} catch (JSONException ex) {

		}

	}
}
