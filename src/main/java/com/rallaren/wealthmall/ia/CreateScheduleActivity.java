/*
 * Collects a schedule's subject, head count, start time and end time and submits them through
 * IAService. The navigation bar's extra button, labelled in onCreate, triggers validation. Only
 * when all four fields are non-empty does a background worker call createSchedule, store its
 * boolean in createResult and hand off to the completion handler. Success closes the screen with
 * the exit animation; any failure keeps the form open.
 */
package com.rallaren.wealthmall.ia;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.IAService;

/**
 * 
 * 创建日程（预约投资顾问）
 *
 */
public class CreateScheduleActivity extends BaseNavigationActivity {

	private EditText edtSubject; // 主题
	private EditText edtMaxNum; // 人数
	private EditText edtStartTime; // 开始时间
	private EditText edtEndTime; // 结束时间
	private boolean createResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setNavigationTitle("预约投资顾问");
		this.enableOtherButton("提交");
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_createschedule);
	}

	@Override
	protected void loadViews() {
		super.loadViews();

		this.edtSubject = (EditText) this.findViewById(R.id.edtSubject);
		this.edtMaxNum = (EditText) this.findViewById(R.id.edtMaxNum);
		this.edtStartTime = (EditText) this.findViewById(R.id.edtStartTime);
		this.edtEndTime = (EditText) this.findViewById(R.id.edtEndTime);
		addLoadingViewToSelf();
	}

	@Override
	protected void onClickNavigationBarOtherButton() {
		// Fields are checked top to bottom, and the first empty one gets the toast and the focus.
		// Text made only of spaces passes, and no format or range is checked.
		if (edtSubject.getText().toString().equals("")) {
			toastShortMessage("请输入主题！");
			edtSubject.requestFocus();
			return;
		}

		if (edtMaxNum.getText().toString().equals("")) {
			toastShortMessage("请输入人数！");
			edtMaxNum.requestFocus();
			return;
		}

		if (edtStartTime.getText().toString().equals("")) {
			toastShortMessage("请输入开始时间！");
			edtStartTime.requestFocus();
			return;
		}

		if (edtEndTime.getText().toString().equals("")) {
			toastShortMessage("请输入结束时间！");
			edtEndTime.requestFocus();
			return;
		}

		displayLoading("正在提交数据..");
		BackgroundWorker worker = new BackgroundWorker(doCreate, doCreateComplete);
		worker.runWorkerAsync(this);
	}

	/**
	 * 提交日程
	 */
	private DoWorkHandler doCreate = new DoWorkHandler() {
		public void onDoing() {
			// Reads the text fields from inside the worker; the completion handler reads the
			// boolean answer back.
			createResult = IAService.createSchedule(edtSubject.getText().toString(), edtMaxNum.getText().toString(),
					edtStartTime.getText().toString(), edtEndTime.getText().toString());
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doCreateComplete = new Handler() {
		public void handleMessage(Message msg) {
			// Hides the loading view whatever the outcome, so after a failed submit the form can
			// be used for another try.
			hideLoading();
			// Success needs both message 1 and a true result; any other message counts as failure
			// even if createResult is true.
			if (msg.what == 1 && createResult) {
				toastShortMessage("成功创建日程!");
				backWithAnim();
			} else {
				toastShortMessage("创建日程失败，请稍后再试!");
			}
		}
	};
}
