/*
 * Shows and posts comments for a single item whose id arrives as the "FSId" intent extra. The
 * comment list loads through UserService.getIAUserCommentList, and a new comment is sent through
 * IAService.askNewsQuestion, both under the type "gdpl". Sending is blocked when no user is logged
 * in or the box is empty, and the controls stay disabled until the send completes. A successful
 * send clears the box and reloads the list. resetUserControls and showData are public so the
 * button label and the list can be refreshed from outside.
 */
package com.rallaren.wealthmall.membercenter;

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
import com.rallaren.wealthmall.webservice.UserService;

import org.json.JSONArray;

public class ExpertSetCommentsActivity extends BaseNavigationActivity
{
	private String ExpCommentsSetId;

	private ListView lstUserForExpComments;
	private EditText edtUserComments;
	private Button btnSend;
	private String comments;
	private boolean commentResult;
	private JSONArray arrayComments;

	private FinanceSetCommentsAdapter commentsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Read before loadData, because both the comment query and the post send this id.
		this.ExpCommentsSetId = this.getIntent().getStringExtra("FSId");
		this.loadData();
		AppContext.setExpertSetCommentsActivity(this);
		this.setOtherButtonVisible(false);
		this.setNavigationTitle("评论详情");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void setRootView()
	{
		this.setContentView(R.layout.activity_expsetcomments);

	}

	@Override
	protected void loadViews()
	{
		super.loadViews();
		this.lstUserForExpComments = (ListView) this.findViewById(R.id.lstExpComments);
		this.edtUserComments = (EditText) this.findViewById(R.id.edtExpComments);
		this.btnSend = (Button) this.findViewById(R.id.btnSend);
		this.resetUserControls();

	}

	@Override
	protected void addListenerToViews()
	{
		super.addListenerToViews();
		this.btnSend.setOnClickListener(onClickButton);
	}

	@Override
	protected void onClickNavigationBarOtherButton()
	{
	}

	private View.OnClickListener onClickButton = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btnSend:
					// With no logged-in user, shows a toast and opens the login screen through the
					// main activity instead of sending.
					if (AppContext.getCurrentUserId() == null) {
						ExpertSetCommentsActivity.this.toastShortMessage("请登录后进行评论");
						AppContext.getMainActivity().showUserLoginFromAG(AppContext.getExpertSetCommentsActivity());
						return;
					}
					else if (edtUserComments.getText().toString().equals("")) {
						ExpertSetCommentsActivity.this.toastShortMessage("请输入评论内容！");
						return;
					}
					// The text is copied to a field for the worker. Controls are then disabled
					// until the completion handler re-enables them, which stops a second send
					// while one is pending.
					comments = edtUserComments.getText().toString();
					ExpertSetCommentsActivity.this.enabledControls(false);
					BackgroundWorker bgworke = new BackgroundWorker(doComment, doCommentComplete);
					bgworke.runWorkerAsync(ExpertSetCommentsActivity.this);
			}
		}
	};

	private DoWorkHandler doComment = new DoWorkHandler()
	{
		@Override
		public void onDoing()
		{
			// Returns a boolean success flag that the completion handler reads.
			commentResult = IAService.askNewsQuestion(ExpCommentsSetId, AppContext.getCurrentUserId(), comments, "gdpl", "", "");
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doCommentComplete = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Runs first for every message code, so the form is unlocked whatever the outcome.
			ExpertSetCommentsActivity.this.enabledControls(true);
			switch (msg.what)
			{
				case 1:
					if (commentResult)
					{
						edtUserComments.setText("");
						edtUserComments.clearFocus();
						toastShortMessage("发表评论成功！");
						// Reloads the whole list so the new comment appears.
						loadData();
					}
					else
					{
						toastShortMessage("发表评论失败,请稍后再试！");
					}
					break;
			}
		}
	};

	public void resetUserControls()
	{
		// The button label and the edit box both follow login state. With no user the box is
		// disabled and the button asks the user to log in first.
		this.btnSend.setText(AppContext.getCurrentUserId() == null ? "请先登录" : "发表评论");
		this.edtUserComments.setEnabled(AppContext.getCurrentUserId() == null ? false : true);
	}

	private void enabledControls(boolean enabled)
	{
		this.btnSend.setEnabled(enabled);
		this.edtUserComments.setEnabled(enabled);
	}

	private void loadData()
	{
		BackgroundWorker bgworker = new BackgroundWorker(doLoadComments, doLoadCommentsDataComplete);
		bgworker.runWorkerAsync(this);
	}

	/**
	 * Replaces the list with data supplied by a caller, bypassing the service query.
	 */
	public void showData(JSONArray array)
	{
		this.arrayComments = array;
		this.displayDataWithAdapter();
	}

	private DoWorkHandler doLoadComments = new DoWorkHandler()
	{
		@Override
		public void onDoing()
		{
			// The three "-1" arguments are passed unchanged to the comment query, which returns
			// the list for this item.
			arrayComments = UserService.getIAUserCommentList("gdpl", ExpCommentsSetId, "-1", "-1", "-1");
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doLoadCommentsDataComplete = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					displayDataWithAdapter();
					break;
			}
		}
	};


	/**
	 * Null or empty data shows the no-data view, and the first data creates the adapter. Later
	 * loads hand the new array to the existing adapter's resetData.
	 */
	private void displayDataWithAdapter() {
		if (arrayComments == null || arrayComments.length() == 0) {
			displayListNoData(lstUserForExpComments);
		} else if (this.commentsAdapter == null) {
			commentsAdapter = new FinanceSetCommentsAdapter(this, arrayComments);
			lstUserForExpComments.setAdapter(commentsAdapter);
		} else {
			commentsAdapter.resetData(arrayComments);
		}
	}
}
