package com.rallaren.wealthmall.util;

import android.os.Handler;

/**
 * 供BackgroundWorker使用的后台任务对象
 */
public class DoWorkHandler extends Handler {
	/**
	 *  在后台线程中执行的任务，由子类重写
	 */
	public void onDoing(){}
}
