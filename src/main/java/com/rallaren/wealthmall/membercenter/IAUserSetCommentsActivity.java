/*
 * Shows a list of comments fetched for the current user, lets a logged-in user post a new one, and
 * opens EditIANewsActivity from a second button. Loading and posting both run through
 * BackgroundWorker: a DoWorkHandler makes the service call and stores its result in a field, then
 * a Handler reads that field when message code 1 arrives. loadData fetches into arrayComments and
 * displayDataWithAdapter renders it; a successful post clears the input and calls loadData again.
 * showData lets a caller supply a list directly, and the activity registers itself with AppContext
 * in onCreate.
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.adapter.FinanceSetCommentsAdapter;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.IAService;
import com.rallaren.wealthmall.webservice.UserService;

import org.json.JSONArray;

public class IAUserSetCommentsActivity extends BaseNavigationActivity {

	private RelativeLayout relUserComments;
	private ListView lstExpComments;
	private FinanceSetCommentsAdapter commentsAdapter;

	private EditText edtExpComments;
	private Button btnSend;
	private Button btnIASend;

	/**
	 * Written by doComment in the worker and read by doCommentComplete; comments is set before the
	 * worker starts, so the background call sees the typed text.
	 */
	private boolean commentResult;
	private String comments;

	private JSONArray arrayComments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadData();
		AppContext.setIAUserSetCommentsActivity(this);
		setNavigationTitle("我的资讯");
		setOtherButtonVisible(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_expsetcomments);
	}

	@Override
	protected void loadViews() {
		super.loadViews();

		relUserComments = (RelativeLayout) findViewById(R.id.relUserComments);
		lstExpComments = (ListView) findViewById(R.id.lstExpComments);
		edtExpComments = (EditText) findViewById(R.id.edtExpComments);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnIASend = (Button) findViewById(R.id.btnIASend);
		// Hides the user comments area and shows the news button; resetUserControls then sets the
		// send button label and the input's enabled state from the login state.
		relUserComments.setVisibility(View.GONE);
		btnIASend.setVisibility(View.VISIBLE);
		resetUserControls();
	}

	@Override
	protected void addListenerToViews() {
		super.addListenerToViews();
		btnSend.setOnClickListener(onClickButton);
		btnIASend.setOnClickListener(onClickButton);
	}

	private View.OnClickListener onClickButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnSend:
					// Checks run in order: a missing user id opens the login flow, exactly empty
					// text is rejected (whitespace-only text passes), and only then is the post
					// started.
					if (AppContext.getCurrentUserId() == null) {
						toastShortMessage("请登录后进行评论");
						AppContext.getMainActivity().showUserLoginFromAG(AppContext.getFinanceSetDetailActivity());
					} else if (edtExpComments.getText().toString().equals("")) {
						toastShortMessage("请输入评论内容！");
	
					} else {
	
						comments = edtExpComments.getText().toString();
						// Controls stay disabled until doCommentComplete re-enables them, so a
						// second post cannot start while one is in flight.
						enabledControls(false);
						BackgroundWorker worker = new BackgroundWorker(doComment, doCommentComplete);
						worker.runWorkerAsync(IAUserSetCommentsActivity.this);
					}
					break;
				case R.id.btnIASend:
					Intent intent = new Intent(IAUserSetCommentsActivity.this, EditIANewsActivity.class);
					startActivity(intent);
					break;
				default:
					break;
			}

		}
	};

	private DoWorkHandler doComment = new DoWorkHandler() {

		@Override
		public void onDoing() {
			// Passes the typed text with a fixed type code and empty strings for the other
			// arguments; the boolean result decides what the completion handler does.
			commentResult = IAService.askNewsQuestion("",
					AppContext.getCurrentUserId(),
					comments, "gdpl","","");
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doCommentComplete = new Handler() {
		public void handleMessage(Message msg) {
			// Controls are re-enabled for any message code, but the post result is acted on only
			// for code 1.
			enabledControls(true);
			switch (msg.what) {
				case 1:
					if (commentResult) {
						edtExpComments.setText("");
						edtExpComments.clearFocus();
	
						// Reloads the list from the service so the new comment appears.
						loadData();
					} else
						toastShortMessage("发表评论失败,请稍后再试！");
					break;
			}
		}
	};

	public void resetUserControls() {
		// Logged out, the button asks the user to log in first and the input is disabled; logged
		// in, the button offers to post and the input is enabled.
		btnSend.setText(AppContext.getCurrentUserId() == null? "请先登录" : "发表评论");
		edtExpComments.setEnabled(AppContext.getCurrentUserId() == null ? false : true);
	}

	private void enabledControls(boolean enabled) {
		btnSend.setEnabled(enabled);
		edtExpComments.setEnabled(enabled);
	}


	private DoWorkHandler doLoadComments = new DoWorkHandler() {

		@Override
		public void onDoing() {
			// Fetches the list with fixed filter arguments and the current user id, storing it for
			// doLoadCommentsDataComplete to render.
			arrayComments = UserService.getIAUserCommentList("lcsgd", "-1",
					AppContext.getCurrentUserId(),
					"-1", "-1");

		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doLoadCommentsDataComplete = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
	
					displayDataWithAdapter();
	
					break;
			}
		}
	};

	public void showData(JSONArray array) {
		arrayComments = array;
		displayDataWithAdapter();
	}

	private void displayDataWithAdapter() {

		// A null or empty array shows the list's no-data state and leaves any existing adapter
		// untouched; otherwise the adapter is built once and later loads only reset its data.
		if (arrayComments == null || arrayComments.length() == 0) {
			displayListNoData(lstExpComments);

		} else {

			if (commentsAdapter == null) {
				commentsAdapter = new FinanceSetCommentsAdapter(this, arrayComments, "gustImg");
				lstExpComments.setAdapter(commentsAdapter);
			} else
				commentsAdapter.resetData(arrayComments);
		}
	}

	/**
	 * Each call starts its own worker, and each completion renders whatever arrayComments holds at
	 * that moment.
	 */
	protected void loadData() {
		BackgroundWorker worker = new BackgroundWorker(doLoadComments, doLoadCommentsDataComplete);
		worker.runWorkerAsync(IAUserSetCommentsActivity.this);
	}
}
