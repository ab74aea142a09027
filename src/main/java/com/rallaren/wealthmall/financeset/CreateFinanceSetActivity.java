/*
 * Creates a new portfolio from a typed name, a description and a list of financials chosen in
 * FinancialPickerActivity. The list goes to the picker and comes back as a Serializable extra
 * under "selectedFinancials". The returned list replaces the held one and relabels the pick
 * button. Saving starts PortfolioService.createFinanceSet on a BackgroundWorker. A Handler then
 * reads the result flag, hides the loading view, and either closes the screen or reports failure.
 */
package com.rallaren.wealthmall.financeset;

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
import com.rallaren.wealthmall.entities.Financial;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.PortfolioService;

import java.util.ArrayList;

public class CreateFinanceSetActivity extends BaseNavigationActivity
{
	/**
	 * Used both as the request code and as the result code that onActivityResult checks, so the
	 * picker must return exactly 101 for its selection to apply.
	 */
	public static final int RESULT_FINISHFINICIALPICK = 101;
	
	private RelativeLayout layContainer;
	private EditText edtSetName;
	private EditText edtSetDescription;
	
	private Button btnPickFinancials;
	
	/**
	 * Starts empty in onCreate, and saving does nothing while it stays empty.
	 */
	private ArrayList<Financial> arraySelectedFinancials;
	
	private String fsName;
	private String fsDescription;
	
	/**
	 * Written by the background worker and read by the completion handler once it receives message
	 * 1.
	 */
	private boolean createResult;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setNavigationTitle("新建组合");
		enableOtherButton("保存");
		arraySelectedFinancials = new ArrayList<Financial>();
	}
	
	@Override
	protected void setRootView()
	{
		setContentView(R.layout.activity_createfinanceset);
	}
	
	@Override
	protected void loadViews()
	{
		super.loadViews();
		btnPickFinancials = (Button)findViewById(R.id.btnPickFinancials);
		edtSetName = (EditText)findViewById(R.id.edtSetName);
		edtSetDescription = (EditText)findViewById(R.id.edtSetDescription);
		
		layContainer = (RelativeLayout)findViewById(R.id.layContainer);
		
		addLoadingViewToSelf();
	}
	
	@Override
	protected void addListenerToViews()
	{
		super.addListenerToViews();
		btnPickFinancials.setOnClickListener(OnClickButton);
	}
	
	private View.OnClickListener OnClickButton = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btnPickFinancials:
				// Picking stays blocked, with a toast, until the main activity's isInitComplete
				// returns true.
				if(!AppContext.getMainActivity().isInitComplete())
				{
					toastShortMessage("正在进行首次数据缓存，请稍候再进入");
					return;
				}
				Intent financialPickerIntent = new Intent(CreateFinanceSetActivity.this,FinancialPickerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("selectedFinancials", arraySelectedFinancials);
				financialPickerIntent.putExtras(bundle);
				displayActivityForResult(financialPickerIntent,RESULT_FINISHFINICIALPICK);
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onClickNavigationBarOtherButton()
	{
		// With no financials chosen, save silently does nothing: no toast and no request.
		if(arraySelectedFinancials.size()==0)
		{
			return;
		}
		
		// These are read on the UI thread because the worker runs off it and sees only these
		// fields.
		fsName = edtSetName.getText().toString();
		fsDescription = edtSetDescription.getText().toString();
		
		displayLoading("正在提交数据..");
		BackgroundWorker backgroundWorker = new BackgroundWorker(doCreateFiananceSet, doCreateFiananceSetComplete);
		backgroundWorker.runWorkerAsync(this);
	}
	
	private DoWorkHandler doCreateFiananceSet = new DoWorkHandler()
	{
		
		@Override
		public void onDoing()
		{
			// Only the name, the description and the chosen list vary here; the type "stock" and
			// the two empty strings are passed as constants.
			createResult = PortfolioService.createFinanceSet(fsName, fsDescription, "stock", "", "", arraySelectedFinancials);
		}
	};
	
	@SuppressLint("HandlerLeak") 
	private Handler doCreateFiananceSetComplete = new Handler()
	{
		
		@Override
		public void handleMessage(Message m)
		{
			hideLoading();
			switch (m.what)
			{
			case 1: // background work finished
				if(createResult)
				{
					toastShortMessage("成功创建组合!");
					backWithAnim();
				}
				else
				{
					toastShortMessage("创建组合失败，请稍后再试!");
				}
			default:
				break;
			}
		}
	};

	
	
	@Override
	protected void onActivityResult(int requestCode, final int resultCode, final Intent data)
	{
		
		super.onActivityResult(requestCode, resultCode, data);
		// This switches on resultCode, not requestCode, so any result with code 101 counts as a
		// picker result; other codes leave the list unchanged.
		switch (resultCode)
		{
			case RESULT_FINISHFINICIALPICK:
				@SuppressWarnings("unchecked")
				ArrayList<Financial> tempSelectedFinancials = (ArrayList<Financial>) data.getExtras().getSerializable("selectedFinancials");
				
				arraySelectedFinancials = tempSelectedFinancials;
				String strButton = "";
				for (Financial financial : arraySelectedFinancials)
				{
					// Each name gets a trailing semicolon, so picking "A" then "B" labels the
					// button "A;B;". An empty returned list leaves the label empty.
					strButton += financial.getName()+";";
				}
				btnPickFinancials.setText(strButton);
		
			default:
				break;
		}
		
	}
	
}
