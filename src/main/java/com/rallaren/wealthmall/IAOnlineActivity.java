/*
 * Shows the schedule list. Every resume starts a background fetch through IAService, and the
 * completion handler either puts the result into lstSchedule or shows the no-data row. The fetched
 * array is shared between the worker's onDoing and the handler.
 */
package com.rallaren.wealthmall;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.rallaren.wealthmall.adapter.ScheduleAdpater;
import com.rallaren.wealthmall.base.BaseActivity;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.IAService;

import org.json.JSONArray;

/**
 * 在线投顾：日程列表
 */
public class IAOnlineActivity extends BaseActivity {
	private ListView lstSchedule;
	private JSONArray arraySchedule;

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本页都重新加载，新建的日程随之显示
		loadData();
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_iaonline);
	}

	@Override
	protected void loadViews() {
		lstSchedule = (ListView) findViewById(R.id.lstSchedule);
	}

	@Override
	protected void addListenerToViews() {
	}

	private void loadData() {
		// Puts the loading row in place first; the list shows it until the completion handler
		// replaces it.
		displayListLoading(lstSchedule);
		BackgroundWorker worker = new BackgroundWorker(doLoadSchedule, doLoadScheduleComplete);
		worker.runWorkerAsync(this);
	}

	private DoWorkHandler doLoadSchedule = new DoWorkHandler() {
		@Override
		public void onDoing() {
			arraySchedule = IAService.getScheduleList();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doLoadScheduleComplete = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 1 is handled; any other message leaves the list as displayListLoading
			// set it. A null or empty array shows the no-data row instead of an empty adapter.
			switch (msg.what) {
			case 1:
				if (arraySchedule != null && arraySchedule.length() != 0) {
					lstSchedule.setAdapter(new ScheduleAdpater(IAOnlineActivity.this, arraySchedule));
				} else {
					displayListNoData(lstSchedule);
				}
				break;
			}
		}
	};
}
