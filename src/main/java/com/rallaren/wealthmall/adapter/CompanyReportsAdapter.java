/*
 * Shows company survey reports as list rows and sends follow, join and cancel-follow requests for
 * them. The constructor turns the display type into three flags: whether the all-reports buttons
 * show, whether login is required, and which activity in AppContext hosts the list. getView fills
 * each row from the report data. It compares the row's id against the joined and followed arrays,
 * and it tags every button with that id. One click listener reads the tag. Info and open are
 * handled at once, while the other operations go through a BackgroundWorker. That work reads
 * shared fields, and the completion handler reports the result and reloads the related lists.
 */
package com.rallaren.wealthmall.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallaren.wealthmall.MainActivity;
import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.report.ReportFileListActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.AsyncImageLoader;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.SurveyMasterService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CompanyReportsAdapter extends BaseAdapter {
	private AsyncImageLoader asyncImageLoader;

	private Context currentContext;

	/**
	 * Report rows shown by the list. The two arrays below hold the reports the user has joined and
	 * followed, and each is matched to a row by its "id".
	 */
	private JSONArray data;
	private JSONArray arraySCompanyReports;
	private JSONArray arrayFCompanyReports;
	/**
	 * Ids of rows whose detail text is expanded. They are kept by report id, not by position, so
	 * the state follows the report when row views are recycled.
	 */
	private ArrayList<String> expandRecords;

	private boolean isDisplayAllNow;
	/**
	 * Value 4 hides every button and always shows the detail text (see getView).
	 */
	private int currentDisplayType;
	private boolean requiredLogin = false;
	/**
	 * Selects the host activity: 0 for the financial detail screen, 1 for the main activity, 2 for
	 * the favourite report list.
	 */
	private int isOpenFrom = 0;

	/**
	 * State shared between the click listener, the background work and the completion handler. It
	 * holds one operation at a time: 1 follow, 2 join, 3 cancel follow.
	 */
	private int doReportOperType;
	private boolean isDoingSthInBackgroundNow = false;
	private String currentReportId;
	private boolean doReportOperResult;

	public CompanyReportsAdapter(Context context, JSONArray array,
			JSONArray arraySCR, JSONArray arrayFCR, int displayType) {
		currentContext = context;
		currentDisplayType = displayType;

		// Type 5 is handled on its own. Other types are mapped as follows: type 0 shows all-report
		// buttons, hosted in the main activity; type 2 is hosted in the favourite list; type 3
		// does not require login. For example, type 2 gives false, true, 2.
		if (displayType == 5) {
			isDisplayAllNow = false;
			requiredLogin = false;
			isOpenFrom = 0;
		} else {
			isDisplayAllNow = displayType == 0;
			requiredLogin = displayType != 0
					&& displayType != 3;
			isOpenFrom = displayType == 2 ? 2
					: 1;
		}

		data = array;
		arraySCompanyReports = arraySCR;
		arrayFCompanyReports = arrayFCR;
		expandRecords = new ArrayList<String>();
		asyncImageLoader = new AsyncImageLoader();
	}

	public void resetData(JSONArray array, JSONArray arraySCR,
			JSONArray arrayFCR, boolean isLoadMoreData) {
		try {
			// A null or empty array leaves the rows as they are. Loading more appends each new
			// object to the array already held, which is the caller's array if no replacement has
			// happened. The joined and followed arrays are replaced on every call.
			if (array != null && array.length() > 0) {
				if (isLoadMoreData) {
					for (int i = 0; i < array.length(); i++) {
						this.data.put(array.getJSONObject(i));
					}
				} else {
					this.data = array;
				}
			}
			this.arraySCompanyReports = arraySCR;
			this.arrayFCompanyReports = arrayFCR;

			this.notifyDataSetChanged();
		} catch (JSONException e) {
		}
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;

		try {
			obj = data.get(position - 1);
		} catch (JSONException e) {
		}

		return obj;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views keep their old visibility and text, so each button's state is set again
		// on every call.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) currentContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_companyreport2, null);
		}

		TextView txtContent = (TextView) v.findViewById(R.id.txtContent);
		LinearLayout layContent = (LinearLayout) v
				.findViewById(R.id.layContent);
		TextView txtSurveyName = (TextView) v.findViewById(R.id.txtSurveyName);
		TextView txtStatus = (TextView) v.findViewById(R.id.txtStatus);
		TextView txtNumOfPeoper = (TextView) v
				.findViewById(R.id.txtNumOfPeoper);
		ProgressBar prgJoinNumber = (ProgressBar) v
				.findViewById(R.id.prgJoinNumber);
		TextView txtJoinNumber = (TextView) v.findViewById(R.id.txtJoinNumber);
		TextView txtSupportCount = (TextView) v
				.findViewById(R.id.txtSupportCount);
		TextView txtAttentionCount = (TextView) v
				.findViewById(R.id.txtAttentionCount);

		ImageView imgCompanyLogo = (ImageView) v
				.findViewById(R.id.imgCompanyLogo);

		imgCompanyLogo.setVisibility(View.GONE);

		// Every button shares one listener, which finds its report through the tag set at the end
		// of this method.
		Button btnFav = (Button) v.findViewById(R.id.btnFav);
		btnFav.setOnClickListener(onButtonClick);

		Button btnSupport = (Button) v.findViewById(R.id.btnSupport);
		btnSupport.setOnClickListener(onButtonClick);

		Button btnOpen = (Button) v.findViewById(R.id.btnOpen);
		btnOpen.setOnClickListener(onButtonClick);

		Button btnCancelFav = (Button) v.findViewById(R.id.btnCancelFav);
		btnCancelFav.setOnClickListener(onButtonClick);

		Button btnInfo = (Button) v.findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(onButtonClick);

		if (isDisplayAllNow) {
			btnFav.setVisibility(View.VISIBLE);
			btnSupport.setVisibility(View.VISIBLE);
			btnOpen.setVisibility(View.GONE);
		} else {
			btnFav.setVisibility(View.GONE);
			btnSupport.setVisibility(View.GONE);
			btnOpen.setVisibility(View.VISIBLE);
		}

		if (isOpenFrom == 2) {
			btnOpen.setText("查　　看");
			btnCancelFav.setVisibility(View.VISIBLE);
		}

		try {
			// If a key is missing, the JSONException ends filling at that point, and the view is
			// returned partly updated.
			JSONObject obj = (JSONObject) data.get(position);
			String reportId = obj.getString("id");
			String surveyName = obj.getString("title");
			String surveyStatus = obj.getString("status");
			String surveyDay = obj.getString("surveyDate");
			String surveyContent = obj.getString("context");

			// Labels and enabled state are reset first. A recycled row may still show the "joined"
			// or "followed" state of a different report.
			btnSupport.setText("参　与");
			btnFav.setText("关　注");

			btnSupport.setEnabled(true);
			btnFav.setEnabled(true);

			if (isDisplayAllNow) {
				if (arraySCompanyReports != null) {
					for (int i = 0; i < arraySCompanyReports.length(); i++) {
						// Entries that are not JSON objects, such as JSON nulls, are skipped.
						if (arraySCompanyReports.get(i).getClass() != JSONObject.class) {
							continue;
						}

						JSONObject supportedReport = arraySCompanyReports.getJSONObject(i);

						if (supportedReport.has("id")
								&& supportedReport.getString("id").equals(reportId)) {
							btnSupport.setText("已参与");
							btnSupport.setEnabled(false);
							break;
						}
					}
				}

				if (arrayFCompanyReports != null) {
					for (int i = 0; i < arrayFCompanyReports.length(); i++) {
						if (arrayFCompanyReports.get(i).getClass() != JSONObject.class) {
							continue;
						}

						JSONObject favReport = arrayFCompanyReports.getJSONObject(i);

						if (favReport.has("id")
								&& favReport.getString("id").equals(reportId)) {
							btnFav.setText("已关注");
							btnFav.setEnabled(false);
							break;
						}
					}
				}
			}

			JSONArray arrayReportFiles = obj.getJSONArray("reports");

			if (arrayReportFiles.length() > 0) {
				JSONObject reportFiles = arrayReportFiles.getJSONObject(0);

				String path = reportFiles.getString("reportPath");
				path.equals("");
			}

			if (surveyDay != null) {
				String aSurveyDay = surveyDay.split("\\.")[0];
			}

			txtContent.setText(Html.fromHtml(surveyContent));
			if (expandRecords.contains(reportId)) {
				layContent.setVisibility(View.VISIBLE);
				btnInfo.setText("隐藏详情");
			} else {
				layContent.setVisibility(View.GONE);
				btnInfo.setText("显示详情");
			}

			// Display type 4 overrides the choices above and shows the details with no buttons at
			// all.
			if (this.currentDisplayType == 4) {
				layContent.setVisibility(View.VISIBLE);
				btnInfo.setVisibility(View.GONE);
				btnFav.setVisibility(View.GONE);
				btnSupport.setVisibility(View.GONE);
				btnOpen.setVisibility(View.GONE);
				btnCancelFav.setVisibility(View.GONE);
			}

			int numOfPeoper = AppUtil.getIntValue(obj.get("numOfPeoper"));
			int joinNumber = AppUtil.getIntValue(obj.get("joinNumber"));
			txtNumOfPeoper.setText("调研启动要求达到" + String.valueOf(numOfPeoper)
					+ "人");
			// The bar's maximum is the required head count, and progress is capped at it. For
			// example, 50 required and 80 joined gives progress 50, a full bar, while the text
			// still reads 80.
			prgJoinNumber.setMax(numOfPeoper);
			txtJoinNumber.setText("已有" + String.valueOf(joinNumber) + "人参与");
			prgJoinNumber.setProgress(joinNumber > numOfPeoper ? numOfPeoper
					: joinNumber);

			txtSupportCount.setText("参与："
					+ AppUtil.getFineText(obj.get("joinNumber"), "0"));
			txtAttentionCount.setText("关注："
					+ AppUtil.getFineText(obj.get("attentions"), "0"));

			// Titles longer than six characters are cut to six plus an ellipsis. An
			// eight-character title becomes seven characters.
			if (surveyName.length() > 6) {
				surveyName = surveyName.subSequence(0, 6).toString() + "…";
			}

			txtSurveyName.setText(surveyName);
			txtStatus.setText(surveyStatus);

			if (surveyStatus.equals("路演中") || surveyStatus.equals("调研中")) {
				txtStatus.setBackgroundResource(R.drawable.bg_status_red);
			} else if (surveyStatus.equals("众筹中")) {
				txtStatus.setBackgroundResource(R.drawable.bg_status_blue);
			} else if (surveyStatus.equals("报告期")) {
				txtStatus.setBackgroundResource(R.drawable.bg_status_green);
			} else {
				txtStatus.setBackgroundColor(0xff929292);
			}

			txtStatus.setPadding(6, 2, 6, 2);

			btnFav.setTag(reportId);
			btnSupport.setTag(reportId);
			btnOpen.setTag(reportId);
			btnInfo.setTag(reportId);
			btnCancelFav.setTag(reportId);
		} catch (JSONException e) {
		}
		return v;
	}

	private View.OnClickListener onButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			Button btn = (Button) v;
			String reportId = btn.getTag().toString();
			int operType = 0;

			// Without a logged-in user, only follow and join are blocked. A toast is shown, and
			// login is opened on the activity chosen by isOpenFrom. Cancel-follow, info and open
			// go on.
			if (AppContext.getCurrentUserId() == null
					&& (v.getId() == R.id.btnFav || v.getId() == R.id.btnSupport)) {
				if (isOpenFrom == 0) {
					AppContext.getFinancialDetailActivity()
							.toastShortMessage("请先登录");
					AppContext.getMainActivity()
							.showUserLoginFromAG(
									AppContext.getFinancialDetailActivity());
				} else if (isOpenFrom == 1) {
					AppContext.getMainActivity().toastShortMessage("请先登录");
					AppContext.getMainActivity().showUserLogin(null);
				} else if (isOpenFrom == 2) {
					AppContext.getFavReportListActivity().toastShortMessage(
							"请先登录");
					AppContext.getMainActivity().showUserLogin(
							AppContext.getFavReportListActivity());
				}

				return;
			}

			// Follow, join and cancel-follow pick the operation code (1, 2, 3) and fall through to
			// the background call. Info and open return early.
			switch (v.getId()) {
			case R.id.btnFav:
			case R.id.btnSupport:
				operType = v.getId() == R.id.btnFav ? 1
						: 2;
				break;
			case R.id.btnCancelFav:
				operType = 3;
				break;
			case R.id.btnInfo:
				// Toggles the expanded state of this report. notifyDataSetChanged then redraws the
				// rows, and getView reads expandRecords again.
				if (expandRecords.contains(reportId)) {
					expandRecords.remove(reportId);
				} else {
					expandRecords.add(reportId);
				}

				CompanyReportsAdapter.this.notifyDataSetChanged();

				return;
			case R.id.btnOpen:
				Activity parentActivity = null;

				switch (isOpenFrom) {
				case 0:
					parentActivity = AppContext.getFinancialDetailActivity();
					break;
				case 1:
					parentActivity = AppContext.getMainActivity();
					break;
				case 2:
					parentActivity = AppContext.getFavReportListActivity();
					break;
				}

				// The status is read back from the row's own txtStatus, found under the button's
				// parent view. This works only while the button and status share that parent in
				// the layout.
				View view = (View) btn.getParent();
				TextView txtStatus = (TextView) view
						.findViewById(R.id.txtStatus);

				String reportStatus = txtStatus.getText().toString();

				Intent intentReportFiles = new Intent(parentActivity,
						ReportFileListActivity.class);
				Bundle reportFileBundle = new Bundle();
				reportFileBundle.putInt("ReportFileType", 1);
				reportFileBundle.putString("ReportStatus", reportStatus);
				reportFileBundle.putString("Id", reportId);

				intentReportFiles.putExtras(reportFileBundle);

				if (isOpenFrom == 0) {
					AppContext.getFinancialDetailActivity().displayActivity(
							intentReportFiles);
				} else if (isOpenFrom == 1) {
					AppContext.getMainActivity().displayActivity(
							intentReportFiles);
				} else if (isOpenFrom == 2) {
					AppContext.getFavReportListActivity().displayActivity(
							intentReportFiles);
				}

				return;
			}

			// Only one operation runs at a time. Clicks made while one is running start no new
			// call and leave the running one's report and operation as they are.
			if (!isDoingSthInBackgroundNow) {
				isDoingSthInBackgroundNow = true;
				currentReportId = reportId;
				doReportOperType = operType;

				// The report id and operation are stored in fields before the worker starts,
				// because doReportOper takes no arguments.
				BackgroundWorker bgWorker = new BackgroundWorker(
						doReportOper, doReportOperComplete);
				bgWorker.runWorkerAsync(currentContext);
			}
		}
	};

	/**
	 * Runs off the UI thread. It reads the shared currentReportId and doReportOperType and leaves
	 * its result in doReportOperResult for the handler.
	 */
	private DoWorkHandler doReportOper = new DoWorkHandler() {
		@Override
		public void onDoing() {
			if (doReportOperType == 1) {
				doReportOperResult = SurveyMasterService
						.doReportAttention(currentReportId);
			} else if (doReportOperType == 2) {
				doReportOperResult = SurveyMasterService
						.doReportSupport(currentReportId);
			} else if (doReportOperType == 3) {
				doReportOperResult = SurveyMasterService
						.deleteMyFavSurvey(currentReportId);
			}
		}
	};

	/**
	 * Clears the busy flag whatever the message code, so later clicks can start new work. Only
	 * code 1 shows a result.
	 */
	private Handler doReportOperComplete = new Handler() {
		public void handleMessage(Message msg) {
			isDoingSthInBackgroundNow = false;
			switch (msg.what) {
			case 1:
				if (doReportOperResult) {
					// A cancel-follow result is shown on the favourite list. That list reloads,
					// and so does the all-reports list if it exists.
					if (doReportOperType == 3) {
						AppContext.getFavReportListActivity().toastShortMessage(
								"成功取消关注");

						if (AppContext.getAllCReportListActivity() != null)
							AppContext.getAllCReportListActivity().loadCRData();
						AppContext.getFavReportListActivity().loadCRData();
					} else {
						// Follow and join are on the all list of the main activity's Report tab,
						// which may no longer be the current screen when the answer comes.
						MainActivity parentActivity = AppContext.getMainActivity();

						if (doReportOperType == 1) {
							parentActivity.toastShortMessage("关注成功");

							AppContext.getAllCReportListActivity().loadCRData();
						} else if (doReportOperType == 2) {
							parentActivity.toastShortMessage("参与成功");

							AppContext.getAllCReportListActivity().loadCRData();
							AppContext.getMyReportListActivity().loadCRData();
						}
					}
				} else {
					// A false result shows the same message for every operation. The message goes
					// to the favourite list for cancel-follow and to the main activity otherwise.
					if (doReportOperType == 3) {
						AppContext.getFavReportListActivity().toastShortMessage(
								"您还没有登录！");
					} else {
						AppContext.getMainActivity().toastShortMessage("您还没有登录！");
					}
				}

				break;
			}
		}
	};
}
