/*
 * Static helpers that build and show AlertDialogs. The short show overloads fill in defaults and
 * all end in the eight-argument show, which picks a message or a custom view, an optional icon and
 * a button set. One listener serves every button, and its which argument tells them apart.
 * showItems, showMultiChoice and showSingleChoice build list dialogs instead.
 */
package com.rallaren.wealthmall.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

public class MessageBox
{
	public static void show(Context context, String title, String message,
			DialogInterface.OnClickListener listener)
	{
		// Shows one default OK button and no icon.
		MessageBox.show(context, title, message, null,
				MessageBoxButtons.OK, listener);
	}
	public static void showText(Context context, String title, String message,
			DialogInterface.OnClickListener listener)
	{
		// Uses None, which matches no branch below, so the dialog has no buttons.
		MessageBox.show(context, title, message, null,
				MessageBoxButtons.None, listener);
	}
	public static void show(Context context, String title, String message,
			Drawable drawable, MessageBoxButtons buttons,
			DialogInterface.OnClickListener listener)
	{
		MessageBox.show(context, title, message, null, drawable, buttons,
				listener);
	}
	public static void show(Context context, String title,
			View view, DialogInterface.OnClickListener listener)
	{
		// Shows a custom view with a single default Close button.
		MessageBox.show(context, title, null, view, null,
				MessageBoxButtons.Close, listener);
	}
	public static void show(Context context, String title, String message,
			View view, Drawable drawable, MessageBoxButtons buttons,
			DialogInterface.OnClickListener listener)
	{
		MessageBox.show(context, title, message, view, drawable, buttons, null,
				listener);
	}
	
	public static void show(Context context, String title, String message,
			View view, Drawable drawable, MessageBoxButtons buttons,
			String[] buttonsText, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// A custom view replaces the message, so any message passed with a view is ignored.
		if(view == null)
			builder.setMessage(message);
		else
			builder.setView(view);
		
		if (drawable != null)
			builder.setIcon(drawable);
		
		// When buttonsText is given, it needs one entry per button in order: OK and Close need 1,
		// OKCancle and YesNoWithoutCancel need 2, and YesNo needs 3. Fewer entries throw
		// ArrayIndexOutOfBoundsException.
		if (buttons == MessageBoxButtons.OK)
		{
			builder.setPositiveButton(
					buttonsText == null ? "确定" : buttonsText[0], listener);
		}
		else if (buttons == MessageBoxButtons.Close)
		{
			builder.setPositiveButton(
					buttonsText == null ? "关闭" : buttonsText[0], listener);
		}
		else if (buttons == MessageBoxButtons.YesNo)
		{
			// YesNo has three buttons: positive, neutral and negative.
			builder.setPositiveButton(
					buttonsText == null ? "是" : buttonsText[0], listener);
			builder.setNeutralButton(
					buttonsText == null ? "否" : buttonsText[1], listener);
			builder.setNegativeButton(
					buttonsText == null ? "取消" : buttonsText[2], listener);
		}
		else if (buttons == MessageBoxButtons.OKCancle)
		{
			builder.setPositiveButton(
					buttonsText == null ? "确认" : buttonsText[0], listener);
			builder.setNegativeButton(
					buttonsText == null ? "取消" : buttonsText[1], listener);
		}
		else if (buttons == MessageBoxButtons.YesNoWithoutCancel)
		{
			builder.setPositiveButton(
					buttonsText == null ? "是" : buttonsText[0], listener);
			builder.setNeutralButton(
					buttonsText == null ? "否" : buttonsText[1], listener);
		}

		// show returns at once; the user's choice reaches the caller only through the listener.
		builder.show();
	}
	public static void showItems(Context context, String[] items,
			String title, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// For a plain item list, the listener's which argument is the tapped item's index.
		builder.setItems(items, listener);
		builder.show();
	}
	public static void showMultiChoice(Context context, CharSequence[] items,
			boolean[] itemIndex, String title,
			DialogInterface.OnMultiChoiceClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// itemIndex holds the initial checked state of each item and should match items in length.
		builder.setMultiChoiceItems(items, itemIndex, listener);
		builder.show();
	}
	public static void showSingleChoice(Context context, String[] items,
			int itemIndex, String title, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// itemIndex is the preselected row; -1 selects none.
		builder.setSingleChoiceItems(items, itemIndex, listener);
		builder.show();
	}

	public enum MessageBoxButtons
	{
		OK, YesNo, OKCancle, Close, YesNoWithoutCancel,None,
	}
}
