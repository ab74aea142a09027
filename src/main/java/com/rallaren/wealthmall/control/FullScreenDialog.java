/*
 * Wraps a mask_dialog-styled Dialog whose content view fills the parent in both directions, with
 * show and a dismissing hide.
 */
package com.rallaren.wealthmall.control;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import com.rallaren.wealthmall.R;

/**
 * 自定义全屏dialog
 */
public class FullScreenDialog {
	private Dialog dialog;//dialog对象
	
	public FullScreenDialog(Activity context, View view,boolean canCancel)
	{
		 dialog = new Dialog(context,R.style.mask_dialog);
		 dialog.setCancelable(canCancel);
		 dialog.setContentView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		 dialog.setFeatureDrawableAlpha(0, 0);
	}
	
	public void show()
	{
		dialog.show();
	}
	
	/** 
	 * 隐藏对话框
	 */
	public void hide()
	{
		dialog.dismiss();
	}
}
