/*
 * Shows the comment list for one news item and lets a logged-in user post a new comment. The item
 * id comes from the launching intent's "TextId" extra. Loading and posting each run their service
 * call on a BackgroundWorker and store the result in a field (arrayComments or commentResult). A
 * Handler then reads that field once it receives a message whose what value is 1. A successful
 * post triggers a fresh load, so the list is rebuilt from the service rather than from the text
 * just sent.
 */
package com.rallaren.wealthmall.news;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.FinanceSetCommentsAdapter;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.IAService;

import org.json.JSONArray;

public class NewsCommentsActivity extends BaseNavigationActivity {

	/**
	 * Id of the news item, read from the "TextId" extra and passed to both service calls; it is
	 * null if the extra is absent.
	 */
	private String newsId;

	private ListView lstComments;
	private FinanceSetCommentsAdapter commentsAdapter;

	private EditText edtComments;
	private Button btnSend;
	/**
	 * These fields are written by the background work and read by the completion handlers.
	 * comments holds the text captured at click time, so later edits to the box do not change what
	 * is sent.
	 */
	private String comments;
	private JSONArray arrayComments;
	private boolean commentResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newsId = getIntent().getStringExtra("TextId");
		setNavigationTitle("评论列表");
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_newscomments);
	}

	@Override
	protected void loadViews() {
		super.loadViews();

		lstComments = (ListView) findViewById(R.id.lstComments);
		edtComments = (EditText) findViewById(R.id.edtComments);
		btnSend = (Button) findViewById(R.id.btnSend);

		// With no logged-in user the button asks for login and the text box is disabled;
		// afterUserLogin repeats the same check once login finishes.
		btnSend.setText(AppContext.getCurrentUserId() == null ? "请先登录"
				: "发表评论");
		edtComments.setEnabled(AppContext.getCurrentUserId() == null ? false
				: true);
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
		btnSend.setOnClickListener(onClickButton);
	}

	private View.OnClickListener onClickButton = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSend:
				if (AppContext.getCurrentUserId() == null) {
					toastShortMessage("请登录后再进行评论");
					AppContext.getMainActivity().showUserLoginFromAG(
							NewsCommentsActivity.this);
					break;
				}
				// Only fully empty text is rejected; input made only of spaces passes this check
				// and is sent.
				if (edtComments.getText().toString().equals("")) {
					toastShortMessage("请输入评论内容！");
					break;
				}
				comments = edtComments.getText().toString();

				// The controls stay disabled until doCommentComplete runs, which keeps a second
				// send from starting while one is still in progress.
				enabledControls(false);
				BackgroundWorker worker = new BackgroundWorker(doComment,
						doCommentComplete);
				worker.runWorkerAsync(NewsCommentsActivity.this);
				break;
			}
		}
	};

	// 发表评论
	private DoWorkHandler doComment = new DoWorkHandler() {

		@Override
		public void onDoing() {
			commentResult = IAService.askQuestion(newsId, comments, "zxdp");

		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doCommentComplete = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The controls are re-enabled before the outcome is checked, so a failed post leaves
			// the typed text in place for another try.
			enabledControls(true);
			switch (msg.what) {
			case 1:
				if (commentResult) {
					edtComments.setText("");
					edtComments.clearFocus();
					// Another comments screen registered in AppContext is reloaded as well, so it
					// also shows the new comment.
					if (null != AppContext.getForecastCommentsActivity()) {
						AppContext.getForecastCommentsActivity().loadData();
					}
					loadData();
				} else {
					toastShortMessage("发表评论失败,请稍后再试！");
				}

				break;
			}
		}
	};

	@Override
	protected void onClickNavigationBarOtherButton() {

	}

	@Override
	protected void afterUserLogin() {
		btnSend.setText(AppContext.getCurrentUserId() == null ? "请先登录"
				: "发表评论");
		edtComments.setEnabled(AppContext.getCurrentUserId() == null ? false
				: true);
	}

	private void enabledControls(boolean b) {
		btnSend.setEnabled(b);
		edtComments.setEnabled(b);
	}

	private DoWorkHandler doLoadComments = new DoWorkHandler() {

		@Override
		public void onDoing() {
			// Requests page 1 only; the result replaces arrayComments as a whole.
			arrayComments = IAService.getRoomChatRecord(newsId, 1);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doLoadCommentsDataComplete = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// 处理数据
				displayDataWithAdapter();
				break;
			}
		}
	};

	/**
	 * 显示方法
	 */
	public void showData(JSONArray messageRecord) {
		arrayComments = messageRecord;
		displayDataWithAdapter();
	}

	private void displayDataWithAdapter() {
		// A null result and an empty array both show the no-data view; an existing adapter is kept
		// for the next non-empty load.
		if (arrayComments == null || arrayComments.length() == 0) {
			displayListNoData(lstComments);
		} else {
			// The adapter is built once and then reused: later loads set it back on the list and
			// pass it the new array through resetData.
			if (commentsAdapter == null) {
				commentsAdapter = new FinanceSetCommentsAdapter(this,
						arrayComments, "gustImg");
				lstComments.setAdapter(commentsAdapter);
			} else {
				lstComments.setAdapter(commentsAdapter);
				commentsAdapter.resetData(arrayComments);
			}
		}
	}

	/**
	 * Shows the loading state, then fetches in the background; displayDataWithAdapter replaces
	 * that state when the handler receives what 1.
	 */
	private void loadData() {
		displayListLoading(lstComments);

		BackgroundWorker worker = new BackgroundWorker(doLoadComments,
				doLoadCommentsDataComplete);
		worker.runWorkerAsync(NewsCommentsActivity.this);
	}

}
