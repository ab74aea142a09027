/*
 * Shows the comments on one portfolio, found by the "FSId" intent extra, and lets a logged-in user
 * post a new one. The list is filled either by an outside call to showData or by a reload through
 * IAService.getRoomChatRecord after a successful post. Both paths end in displayDataWithAdapter. A
 * post runs IAService.askQuestion on a BackgroundWorker. The fields comments, commentResult and
 * arrayComments carry data between the UI thread and the workers.
 */
package com.rallaren.wealthmall.financeset;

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
import com.rallaren.wealthmall.base.BaseActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.IAService;

import org.json.JSONArray;

public class FinanceSetCommentsActivity extends BaseActivity
{
	
	private String financeSetId;
	private String comments;
	
	private JSONArray arrayComments;
	private ListView lstComments;
	private FinanceSetCommentsAdapter commentsAdapter;
	
	
	private boolean commentResult;
	
	private Button btnSend;
	private EditText edtComments;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		
		financeSetId = getIntent().getStringExtra("FSId");
		
		// Stores this instance in AppContext, making it reachable outside this class.
		AppContext.setFinanceSetCommentsActivity(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void setRootView()
	{
		setContentView(R.layout.activity_financesetcomments);
	}
	
	@Override
	protected void loadViews()
	{
		lstComments = (ListView)findViewById(R.id.lstComments);
		edtComments = (EditText)findViewById(R.id.edtComments);

		btnSend = (Button)findViewById(R.id.btnSend);
		
		resetUserControls();
	}
	
	@Override
	protected void addListenerToViews()
	{
		btnSend.setOnClickListener(onClickButton);
	}
	
	/**
	 * With no current user id, the button reads as a login prompt and the text box is disabled.
	 * The button itself stays enabled, so a tap leads into the login branch of onClick. Within
	 * this class, only loadViews calls this method.
	 */
	public void resetUserControls()
	{
		btnSend.setText(AppContext.getCurrentUserId()==null?"请先登录":"发表评论");
		edtComments.setEnabled(AppContext.getCurrentUserId()!=null);
	}
	
	private void enabledControls(boolean isEnabled)
	{
		btnSend.setEnabled(isEnabled);
		edtComments.setEnabled(isEnabled);
	}
	public void showData(JSONArray jsonArray)
	{
		arrayComments = jsonArray;
		displayDataWithAdapter();
	}

	private View.OnClickListener onClickButton = new View.OnClickListener()
	{
	
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.btnSend:
					if(AppContext.getCurrentUserId() == null)
					{
						toastShortMessage("请登录后进行评论");
						// Login is opened with the portfolio detail activity taken from
						// AppContext, not with this screen.
						AppContext.getMainActivity().showUserLoginFromAG(AppContext.getFinanceSetDetailActivity());
						return;
					}
					// Only an exactly empty string is rejected; text made only of spaces passes.
					if(edtComments.getText().toString().equals(""))
					{
						toastShortMessage("请输入评论内容！");
						return;
					}

					// Copied into a field before the worker starts, because the worker reads
					// comments, not the EditText.
					comments = edtComments.getText().toString();
					// Both controls stay disabled for the whole request, so a second tap cannot
					// start another post meanwhile.
					enabledControls(false);
					BackgroundWorker backgroundWorker = new BackgroundWorker(doComment,doCommentComplete);
					backgroundWorker.runWorkerAsync(FinanceSetCommentsActivity.this);
					break;
			}
		}
	};
	
	private DoWorkHandler doComment = new  DoWorkHandler()
	{
		@Override
		public void onDoing()
		{
			commentResult = IAService.askQuestion(financeSetId, comments,"tzzh");
		}
	};
	
	@SuppressLint("HandlerLeak") 
	private Handler doCommentComplete = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// This runs before the switch, so the controls come back on every message, including a
			// failed post.
			enabledControls(true);
			switch(msg.what)
			{
			case 1: // background work finished
				if(commentResult)
				{
					edtComments.setText("");
					edtComments.clearFocus();
					// Reloads the whole list so the new comment shows up.
					loadData();
				}
				else
				{
					toastShortMessage("发表评论失败,请稍后再试！");
				}
			default:
				break;
			}
		}
	};
	
	private DoWorkHandler doLoadComments = new DoWorkHandler()
	{
		
		@Override
		public void onDoing()
		{
			// Runs on the worker thread and overwrites the shared array; the handler below reads
			// it only after message 1.
			arrayComments = IAService.getRoomChatRecord(financeSetId,1);
		}
	};

	
	
	@SuppressLint("HandlerLeak") 
	private Handler doLoadCommentsDataComplete = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			
			switch(msg.what)
			{
				case 1: // background work finished
					displayDataWithAdapter();
					break;
				default:
					;
			}
		}
	};

	
	private void displayDataWithAdapter()
	{
		// A null result and an empty result both show the no-data state; any existing adapter is
		// left as it was.
		if(arrayComments==null || arrayComments.length()==0)
		{
			displayListNoData(lstComments);
			return;
		}
		
		// The adapter is created once and later fed new arrays through resetData, keeping the same
		// ListView binding.
		if(commentsAdapter == null)
		{
			commentsAdapter = new FinanceSetCommentsAdapter(this, arrayComments);
			lstComments.setAdapter(commentsAdapter);
		}
		else
		{
			commentsAdapter.resetData(arrayComments);
		}
	}
	
	
	private void loadData()
	{
		BackgroundWorker backgroundWorker = new BackgroundWorker(doLoadComments,doLoadCommentsDataComplete);
		backgroundWorker.runWorkerAsync(this);
	}
	
	
}
