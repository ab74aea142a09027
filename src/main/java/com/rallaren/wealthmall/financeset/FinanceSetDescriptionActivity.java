/*
 * Shows three text parts of a portfolio: the description, the creator info and the suggested
 * reason. The screen stores itself in AppContext. Its text arrives only when
 * setFinanceSetDescription is called, which needs loadViews to have found the three views first.
 */
package com.rallaren.wealthmall.financeset;

import android.os.Bundle;
import android.text.Html;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.base.BaseActivity;
import com.rallaren.wealthmall.control.XRTextView;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.BCConvert;

public class FinanceSetDescriptionActivity extends BaseActivity
{
	
	private String financeSetId;
	private XRTextView txtDescription;
	private XRTextView txtCreatorInfo;
	private XRTextView txtSugguestReason;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		financeSetId = getIntent().getStringExtra("FSId");
		
		AppContext.setFinanceSetDescriptionActivity(this);
	}
	
	@Override
	protected void setRootView()
	{
		setContentView(R.layout.activity_financesetdescription);
	}
	
	@Override
	protected void loadViews()
	{
		txtDescription = (XRTextView)findViewById(R.id.txtDescription);
		txtCreatorInfo = (XRTextView)findViewById(R.id.txtCreatorInfo);
		txtSugguestReason = (XRTextView)findViewById(R.id.txtSugguestReason);
	}
	
	@Override
	protected void addListenerToViews()
	{
		
	}
	
	public void setFinanceSetDescription(String description,String creatorInfo,String sugguestReason)
	{
		BCConvert bcConvert = new BCConvert();
		// Each string first passes through qj2bj. Only the suggested reason then goes through
		// Html.fromHtml, so markup renders there but shows as literal text in the other two.
		txtDescription.setText(bcConvert.qj2bj(description));
		txtCreatorInfo.setText(bcConvert.qj2bj(creatorInfo));
		txtSugguestReason.setText(Html.fromHtml(bcConvert.qj2bj(sugguestReason)));
	}
	
	
}
