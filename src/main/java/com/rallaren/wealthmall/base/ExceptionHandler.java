/*
 * Process-wide crash handler. init stores a context and installs the single shared instance as the
 * default handler for uncaught exceptions. On a crash, handleException starts a helper thread that
 * logs the message and launches the app's start screen. The crashing thread then waits two
 * seconds, reports the shutdown to analytics and kills its own process.
 */
package com.rallaren.wealthmall.base;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.rallaren.wealthmall.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler{
	private static ExceptionHandler currentExceptionHandler = null;
	private Context currentContext;
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try{
			this.handleException(ex);
			// Gives the helper thread time to log and request the restart before the process is
			// killed.
			Thread.sleep(2000);
			MobclickAgent.onKillProcess(this.currentContext);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}
	
	public static ExceptionHandler getInstance() {
		if(ExceptionHandler.currentExceptionHandler == null){
			ExceptionHandler.currentExceptionHandler = new ExceptionHandler();
		}
		return currentExceptionHandler;
	}
	
	public void init(Context ctx) {
		// init must run before any crash, because handleException uses this context to log and
		// restart.
		this.currentContext = ctx;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
    private boolean handleException(final Throwable ex) {
    	if(ex == null) {
    		return true;
    	}
    	// Falls back to "unknown" when the throwable has no message.
    	final String errorMsg = ex.getLocalizedMessage() == null?"unknown":ex.getLocalizedMessage();
    	// 记录错误并重新启动应用
    	new Thread(){    		  
    	      @Override  
    	      public void run() {  
    	          // The helper thread prepares its own Looper and blocks in loop after starting
    	          // the activity, so it stays alive until the process is killed.
    	          Looper.prepare();
    	          AppUtil.doLog("系统发生了未能预知的错误，错误信息："+errorMsg);
    	          Intent i = currentContext.getPackageManager().getLaunchIntentForPackage(currentContext.getPackageName());
    	          // CLEAR_TOP means that if the start activity is already running, the activities
    	          // above it are cleared.
    	          i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	          currentContext.startActivity(i);
    	          Looper.loop();
    	      }
    	}.start(); 
        return true;  
    }


}
