/*
 * Lets the current user write a news item with a title, a type and a body, and submit it. The type
 * button opens NewsTypePickerActivity, and setCertificateData writes a chosen type name back onto
 * that button. On submit the three inputs are checked and copied into fields, a background worker
 * sends them through IAService, and doEditComplete reads the boolean result on the main thread to
 * report, refresh the comments screen and close.
 */
package com.rallaren.wealthmall.membercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.IAService;

public class EditIANewsActivity extends BaseNavigationActivity {
	private EditText edtTitle, edtContext;
	private Button edtNewsType;

	/**
	 * Snapshot of the inputs taken on the UI thread before the worker starts, so the background
	 * call never reads the views.
	 */
	private String title, newsType, context;

	/**
	 * Set by doEdit on the worker thread and read by doEditComplete after the worker posts its
	 * message.
	 */
	private boolean editResult;
	private RelativeLayout layContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setNavigationTitle("资讯编辑");
		enableOtherButton("提交");
		// Registers this instance so the type-button listener can reach it through AppContext.
		AppContext.setEditIANewsActivity(this);
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_editianews);

	}

	@Override
	protected void loadViews() {
		super.loadViews();

		edtTitle = (EditText) findViewById(R.id.edtTitle);
		edtNewsType = (Button) findViewById(R.id.edtNewsType);
		edtContext = (EditText) findViewById(R.id.edtContext);
		layContainer = (RelativeLayout) findViewById(R.id.layContainer);

		addLoadingViewToSelf();
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
		edtNewsType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppContext.getEditIANewsActivity(),
						NewsTypePickerActivity.class);
				AppContext.getEditIANewsActivity().displayActivity(intent);

			}
		});

	}

	@Override
	protected void onClickNavigationBarOtherButton() {
		// Checks run in the order title, type, content; only the first empty field is reported and
		// focused, and whitespace-only text passes because only an exact "" is rejected.
		if (edtTitle.getText().toString().equals("")) {
			toastShortMessage("请输入标题！");
			edtTitle.requestFocus();
		} else if (edtNewsType.getText().toString().equals("")) {
			toastShortMessage("请输入类型！");
			edtNewsType.requestFocus();
		} else if (edtContext.getText().toString().equals("")) {
			toastShortMessage("请输入内容！");
			edtContext.requestFocus();
		} else {
			title = edtTitle.getText().toString();
			newsType = edtNewsType.getText().toString();
			context = edtContext.getText().toString();

			displayLoading("正在提交数据..");
			BackgroundWorker worker = new BackgroundWorker(doEdit,
					doEditComplete);
			worker.runWorkerAsync(this);
		}

	}

	private DoWorkHandler doEdit = new DoWorkHandler() {

		@Override
		public void onDoing() {
			editResult = IAService.askNewsQuestion("", AppContext.getCurrentUserId(),
					context, "lcsgd", title, newsType);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doEditComplete = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			hideLoading();

			// A what of 1 means the call finished and editResult decides the outcome; 2 shows a
			// generic submit error; any other value only hides the loading view.
			switch (msg.what) {
			case 1:

				if (editResult) {
					// On success the comments screen registered in AppContext reloads before this
					// screen closes.
					AppContext.getIAUserSetCommentsActivity().loadData();
					toastShortMessage("成功发表资讯!");
					backWithAnim();
				} else {
					toastShortMessage("资讯发表失败，请稍后再试!");
				}

				break;

			case 2:
				toastShortMessage("提交数据时发生错误!");
				break;
			}
		}
	};

	/**
	 * Only certificateName is read; it becomes the type text, then focus moves on to the content
	 * field.
	 */
	public void setCertificateData(String certificateCode,
			String certificateName, String currentPid) {
		edtNewsType.setText(certificateName);
		edtContext.requestFocus();
	}

}
