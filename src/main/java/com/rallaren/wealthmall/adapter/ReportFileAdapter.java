/*
 * Lists report entries from a JSON array and gives each row one button. Its label, chosen by
 * whether the file already exists in the local report folder, decides between opening and
 * downloading. The click handler builds the remote URL from the site base address and the entry's
 * reportPath and keeps it in reportFilePath, which the background download reads later. The
 * download runs through a BackgroundWorker into reports/ under the SD card path and records
 * success in downloadResult. The completion Handler then hides the progress display and reports
 * the outcome; on success it opens the file in MuPDFActivity and redraws the rows so their labels
 * are recomputed.
 */
package com.rallaren.wealthmall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报告文件适配器
 */
@SuppressLint("SdCardPath")
public class ReportFileAdapter extends BaseAdapter {

	private Context currentContext;

	private JSONArray data;

	private String reportFilePath;
	private String currentReportFileId;
	/**
	 * When false, clicks take the local open-or-download path. When true, the full URL is handed
	 * to whatever app handles ACTION_VIEW.
	 */
	private boolean openOrDownFile = false;

	/* 通过构造函数传递相关参数 */
	public ReportFileAdapter(Context context, JSONArray outDatas) {
		currentContext = context;
		data = outDatas;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) currentContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.item_reportfile, null);
		}

		TextView txtReportName = (TextView) convertView
				.findViewById(R.id.txtReportName);
		TextView txtCreateTime = (TextView) convertView
				.findViewById(R.id.txtCreateTime);
		TextView txtCreator = (TextView) convertView
				.findViewById(R.id.txtCreator);

		Button btnOpen = (Button) convertView.findViewById(R.id.btnOpen);
		btnOpen.setOnClickListener(onButtonClick);

		try {
			JSONObject objReport = (JSONObject) data.get(position);

			String rPath = objReport.getString("reportPath");
			if (rPath != null && !rPath.equals("")) {
				String reportPath = AppContext.getReportPath();
				// Only the text after the last slash is kept as the local file name, so for
				// "/upload/r1.pdf" the check looks for r1.pdf in the report folder. With an empty
				// path the label is not set, and a recycled row keeps its previous text.
				reportPath += rPath.substring(rPath.lastIndexOf("/") + 1);
				File file = new File(reportPath);
				btnOpen.setText(file.exists() ? "打开" : "下载");
			}

			// The value is discarded. A row without "id" throws here, before the name, time and
			// creator are set; a missing name, time or creator reads as "".
			objReport.getString("id");
			String reportName = objReport.optString("reportName");
			String createTime = objReport.optString("createTime");
			String creator = objReport.optString("creator");

			txtReportName.setText(reportName);
			txtCreateTime.setText(createTime);
			txtCreator.setText(creator);

			// The whole JSON object rides on the button so the shared click listener knows which
			// report was pressed. A row that threw before this line keeps whatever tag its
			// recycled view had.
			btnOpen.setTag(objReport);
		} catch (JSONException e) {
		}

		return convertView;
	}

	private View.OnClickListener onButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			Uri uri;
			Button btnCurrent = (Button) v;
			JSONObject objReport = (JSONObject) btnCurrent.getTag();
			switch (v.getId()) {
			case R.id.btnOpen:
				try {
					// A missing reportPath throws here and the click does nothing.
					reportFilePath = objReport.getString("reportPath");
					if (openOrDownFile) {
						if (reportFilePath != null && !reportFilePath.equals("")) {
							reportFilePath = AppContext.getWebSiteBaseAddress() + reportFilePath;
							intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(android.content.Intent.ACTION_VIEW);
							uri = Uri.parse(reportFilePath);
							intent.setData(uri);
							AppContext.getContext().startActivity(intent);
						}
					} else {
						reportFilePath = AppContext.getWebSiteBaseAddress() + reportFilePath;
						String reportPath = AppContext.getReportPath();
						reportPath += reportFilePath.substring(reportFilePath.lastIndexOf("/") + 1);
						// The choice relies on the label getView set, not on a fresh check of the
						// file.
						if (btnCurrent.getText().toString().equals("打开")) {
							openReport(reportPath);
						} else {
							// 下载报告文件
							AppContext.getReportFileListActivity().displayDownloading("正在下载报告文件..");
							// Reset before each start so a true left from an earlier download
							// cannot be reported for this one.
							downloadResult = false;
							BackgroundWorker worker = new BackgroundWorker(doDownloadReport, doDownloadReportComplete);
							worker.runWorkerAsync(AppContext.getReportFileListActivity());
						}
					}
				} catch (JSONException e) {
				}
				break;
			}
		}
	};

	/* 下载报告/附件 */
	private boolean downloadResult = false;
	private String downloadReportFilePath;

	@SuppressLint("SdCardPath")
	private DoWorkHandler doDownloadReport = new DoWorkHandler() {

		@Override
		public void onDoing() {
			try {
				// mkdir creates one level only, so the SD card folder is created before its
				// reports/ child.
				String dirName = AppContext.getSdcardPath();
				File dirFile = new File(dirName);
				if (!dirFile.exists()) {
					dirFile.mkdir();
				}
				dirName += "reports/";
				File reportDirFile = new File(dirName);
				if (!reportDirFile.exists()) {
					reportDirFile.mkdir();
				}

				downloadReportFilePath = dirName + reportFilePath.substring(reportFilePath.lastIndexOf("/") + 1);

				File file = new File(downloadReportFilePath);
				if (file.exists()) {
					file.delete();
				}

				URL url = new URL(reportFilePath);
				URLConnection conn = url.openConnection();
				InputStream inputStream = conn.getInputStream();

				byte[] buffer = new byte[1024];
				int len = 0;
				OutputStream os = new FileOutputStream(downloadReportFilePath);
				// Copies in 1024-byte chunks until read returns -1 at end of stream. Any
				// exception, including one from opening the connection, lands in the catch and
				// marks the download as failed.
				while ((len = inputStream.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				os.close();
				inputStream.close();

				downloadResult = true;
			} catch (Exception ex) {
				downloadResult = false;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doDownloadReportComplete = new Handler() {
		// Only a message whose what is 1 is acted on. Success opens the file at the path the
		// worker saved in downloadReportFilePath.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				AppContext.getReportFileListActivity().hideDownloading();
				if (!downloadResult) {
					AppContext.getReportFileListActivity().toastShortMessage("报告文件仍在上传，请稍后再试！");
				} else {
					AppContext.getReportFileListActivity().toastShortMessage("报告下载完成");
					openReport(downloadReportFilePath);
					notifyDataSetChanged();
				}
				break;
			}
		}
	};

	private void openReport(String path) {
		// The local path becomes the Intent data for MuPDFActivity, which is started from the
		// app's current activity rather than from the adapter's context.
		Uri uri = Uri.parse(path);
		Intent intent = new Intent(currentContext, MuPDFActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		AppContext.getCurrentActivity().startActivity(intent);
	}

	@Override
	public int getCount() // 获取列表长度
	{
		return data.length();
	}

	@Override
	public Object getItem(int position) // 获取数据列表中指定位置的数据
	{
		Object o = null;
		try {
			o = data.get(position);
		} catch (JSONException e) {
		}
		return o;
	}

	@Override
	public long getItemId(int position) // 获取数据项Id
	{
		return 0;
	}
}
