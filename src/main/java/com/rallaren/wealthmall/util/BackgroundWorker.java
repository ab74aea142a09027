/*
 * Runs a DoWorkHandler's onDoing on its own thread and reports the outcome through the caller's
 * Handler. A title shows a progress dialog and a message alone shows a toast while the work runs.
 * Because it is a Thread, each instance supports exactly one runWorkerAsync call; a second start
 * throws IllegalThreadStateException. _completed and _cancel are shared by the caller's thread and
 * the worker thread.
 */
package com.rallaren.wealthmall.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/** 
 * 异步工作组件：
 * 在后台线程中执行DoWorkHandler.onDoing()，完成后向Handler发送消息，
 * what为1表示成功，为2表示出错（错误信息保存在Bundle的error_msg中）。
 */
public class BackgroundWorker extends Thread {
	/**
	 * 工作任务是否完成
	 */
	private boolean _completed;
	/**
	 * 是否取消异步任务
	 */
	private boolean _cancel;
	/**
	 * 长时间工作方法委托
	 */
	private DoWorkHandler _doWork;
	/**
	 * 当工作完成后，将完成结果通过消息机制发送给调用方
	 */
	private Handler _runWorkerCompleted;
	/**
	 * 进度条
	 */
	private ProgressDialog _pDialog;
	/**
	 * Toast提示框
	 */
	private Toast _toast;

	public BackgroundWorker(DoWorkHandler doWork, Handler runWorkerCompleted) {
		// _completed starts true, so isBusy is false and cancelWork does nothing until
		// runWorkerAsync is called.
		_completed = true;
		_cancel = false;
		_doWork = doWork;
		_runWorkerCompleted = runWorkerCompleted;
	}

	/**
	 * 取消异步任务
	 */
	public void cancelWork() {
		// Cancelling never stops onDoing; it only suppresses the completion message.
		if (!_completed) {
			_cancel = true;
		}
	}

	/**
	 * 任务是否在运行过程中
	 */
	public boolean isBusy() {
		return !_completed;
	}

	/**
	 * 异步执行任务
	 */
	public void runWorkerAsync(Context ctx) {
		runWorkerAsync(ctx, null, null);
	}

	/**
	 * 异步执行任务
	 */
	public void runWorkerAsync(Context ctx, String message) {
		runWorkerAsync(ctx, null, message);
	}

	/**
	 * 异步执行任务
	 * @param title 显示进度条窗口的标题
	 * @param message 显示进度条窗口的内容
	 */
	@SuppressLint("ShowToast")
	public void runWorkerAsync(Context ctx, String title, String message) {
		// Marked busy before the thread starts, so isBusy is already true when this method
		// returns.
		_completed = false;
		// The title takes priority: with a title a dialog is shown, with only a message a toast is
		// shown, and with neither there is no UI.
		if (title != null) {
			_pDialog = new ProgressDialog(ctx);
			_pDialog.setTitle(title);
			_pDialog.setMessage(message);
			_pDialog.setIndeterminate(true);
			_pDialog.setButton("关闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					_pDialog.cancel();
				}
			});
			_pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			_pDialog.show();
		} else if (message != null) {
			_toast = Toast.makeText(ctx, message, 10000);
			_toast.show();
		}
		this.start();
	}

	/**
	 * 线程启动执行任务
	 */
	@Override
	public void run() {
		super.run();
		try {
			_doWork.onDoing();
			// what is 1 whenever onDoing returns normally, whatever that work did internally.
			Message message = _runWorkerCompleted.obtainMessage();
			message.what = 1;
			if (!_cancel) {
				_runWorkerCompleted.sendMessage(message);
			}
		} catch (Exception ex) {
			Message message = _runWorkerCompleted.obtainMessage();
			// what is 2 with the exception text under error_msg; the text may be null if the
			// exception has no message.
			message.what = 2;
			Bundle b = new Bundle();
			b.putString("error_msg", ex.getMessage());
			message.setData(b);
			if (!_cancel) {
				_runWorkerCompleted.sendMessage(message);
			}
		} finally {
			if (_pDialog != null) {
				_pDialog.dismiss();
			} else if (_toast != null) {
				_toast.cancel();
			}
			// Set in finally, so the worker stops reporting busy after both success and error.
			_completed = true;
		}
	}
}
