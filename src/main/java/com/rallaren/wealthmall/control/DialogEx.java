/*
 * Shows a caller-supplied view in a Dialog with the mask_dialog style. Every constructor funnels
 * into one initializer with defaults for what it omits: cancelable true, no cancel listener, and
 * width and height 0, which means fill the parent. show and hide are thin passes to the dialog.
 */
package com.rallaren.wealthmall.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.rallaren.wealthmall.R;

/**
 * 自定义dialog
 */
public class DialogEx {
	private Dialog dialog;//dialog对象
	private View currentView;//当前的view对象

	/** 
	 * 初始化dialog,宽高为0时铺满
	 */
	private void initDialogEx(Activity context, View view,DialogInterface.OnCancelListener cancelListener,int width,int height, boolean canCancel) {
		 dialog = new Dialog(context,R.style.mask_dialog);
		 dialog.setCancelable(canCancel);
		 currentView=view;
		 LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT); 

		 // 0 keeps MATCH_PARENT; any other value, in pixels or a LayoutParams constant, replaces
		 // it.
		 if(width!=0)
		 {
			 params.width=width;
		 }
		 if(height!=0)
		 {
			 params.height=height;
		 }
		 dialog.setContentView(currentView,params);
		 dialog.setFeatureDrawableAlpha(0, 0);//去掉默认背景 
		 // The listener is attached only when given, so the dialog's default cancel behaviour is
		 // otherwise left as it is.
		 if (cancelListener!=null)
		 dialog.setOnCancelListener(cancelListener);
	}
	
	private void initDialogEx(Activity context, View view,DialogInterface.OnCancelListener cancelListener,boolean canCancel) {
		initDialogEx(context, view, cancelListener, 0,0,canCancel);
	}
	
	public DialogEx(Activity context, View view)
	{
		initDialogEx(context, view, null, true);
	}
	
	public DialogEx(Activity context, View view,int width,int height)
	{
		initDialogEx(context, view,null,width,height, true);
	}
	
	public DialogEx(Activity context, View view,boolean canCancel)
	{
		initDialogEx(context, view, null, canCancel);
	}
	
	public DialogEx(Activity context, View view,DialogInterface.OnCancelListener cancelListener)
	{
		initDialogEx(context, view, cancelListener, true);
	}
	
	public DialogEx(Activity context, View view,DialogInterface.OnCancelListener cancelListener,boolean canCancel)
	{
		initDialogEx(context,view,cancelListener,canCancel);
	}
	
	public View getCurrentView()
	{
		return currentView;
	}
	
	/** 
	 *  显示对话框
	 */
	public void show()
	{
		dialog.show();
	}
	
	/** 
	 * 隐藏对话框
	 */
	public void hide()
	{
		// Dismisses the dialog rather than just hiding it.
		dialog.dismiss();
	}
}
