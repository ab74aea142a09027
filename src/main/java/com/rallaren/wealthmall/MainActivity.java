/*
 * Hosts the app's six-tab shell. It builds the tabs, each running its own activity, and drives a
 * row of ButtonEx controls that switch tabs and show the selection. Other screens call it to open
 * login and purchase screens or to jump to a tab. On creation a background worker fetches upgrade
 * info and fills missing reference tables in SQLite, and the completion handler may then offer an
 * update. On each resume it retries login in the background when needed and refreshes the list
 * screens registered in AppContext.
 */
package com.rallaren.wealthmall;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.rallaren.wealthmall.base.BaseActivity;
import com.rallaren.wealthmall.base.BaseActivityGroup;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.base.BaseNavigationActivityGroup;
import com.rallaren.wealthmall.control.ButtonEx;
import com.rallaren.wealthmall.entities.Area;
import com.rallaren.wealthmall.entities.Financial;
import com.rallaren.wealthmall.forecast.ForecastQueryActivity;
import com.rallaren.wealthmall.membercenter.BuyFunctionActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.AutoUpdate;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.util.SQLHelper;
import com.rallaren.wealthmall.webservice.ForecastService;
import com.rallaren.wealthmall.webservice.PortfolioService;
import com.rallaren.wealthmall.webservice.UserService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TabActivity 
{	
	/**
	 * Back presses seen in the current two-second window: 0 means the next press only warns, 1
	 * means the next press exits.
	 */
	private int exitCount = 0;
	private TabHost tabHost;	
	private ButtonEx btnHome;
	private ButtonEx btnFinanceSet;
	private ButtonEx btnIAOnline;
	private ButtonEx btnReport;
	private ButtonEx btnPredict;
	private ButtonEx btnMemberCenter;
	/**
	 * False while the startup worker runs; only doInitComplete sets it true, and other screens
	 * read it through isInitComplete.
	 */
	private boolean initComplete = false;
	
	/**
	 * Daemon timer that clears exitCount two seconds after the first back press.
	 */
	private Timer tmrClear;
	/**
	 * Upgrade record written by doInit on the worker thread and read afterwards by doInitComplete;
	 * null means no upgrade info was returned.
	 */
	private JSONObject objNewVersion;
	/**
	 * Credentials copied by doAutoLogin just before DoLogin starts, so the worker uses the values
	 * captured at that moment.
	 */
	private String uid;
	private String pwd;
	
	// 初始化数据	
	private DoWorkHandler doInit = new DoWorkHandler()
	{
		// Runs off the UI thread and refills reference tables in two groups. An empty or missing
		// industries table reloads stock and fund financials plus industries. An empty or missing
		// address table reloads certifications and addresses. Tables already filled are left
		// alone.
		@Override
		public void onDoing()
		{
			objNewVersion = UserService.getUpgradeInfo();
			
			if (!hasData())
			{
				findAndInsert("stock");
				findAndInsert("fund");
				fillIndustries();
			}
			
			if (!hasNewData())
			{
				fillCertification();
				fillAddress();
			}
		}
	};
		
	@SuppressLint("HandlerLeak")
	private Handler doInitComplete = new Handler()
	{
		// Only what == 1 is handled; any other message leaves initComplete false.
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				initComplete = true;
				
				try
				{				
					AppUtil.doLog("init complete!");
					
					//检测有无需升级版本
					if (objNewVersion != null)
					{
						// Upgrade record fields: "ver" is the offered version, "desc" is the
						// prompt text and "fileurl" is the download location.
						String newVer = objNewVersion.getString("ver");
						String description = objNewVersion.getString("desc");
						String dlUrl = objNewVersion.getString("fileurl");
						if(dlUrl.contains("http://") == false)
						{
							 dlUrl = AppContext.getWebSiteBaseAddress() + dlUrl;
						}
						// Versions are compared as decimal numbers and must also differ as
						// strings. For example, current "1.5" and offered "1.6" give 1.5 < 1.6 and
						// open the update prompt, while an equal or lower offered number does
						// nothing.
						double oldV = Double.parseDouble(AppContext.getAppVersionName());
						double newV = Double.parseDouble(newVer);
						if (!newVer.equals(AppContext.getAppVersionName()) && (oldV < newV))
						{
							AutoUpdate.doUpdate(MainActivity.this, description,dlUrl);
						}
					}
				} catch (JSONException e)
				{
				}
								
				break;
		 }
		}
	};

	private DoWorkHandler DoLogin = new DoWorkHandler()
	{
		@Override
		public void onDoing()
		{
			// Any result other than exactly "success", including null, clears the logged-in flag,
			// so the condition checked in doAutoLogin no longer holds.
			String loginResult = UserService.userLogin(uid, pwd, false);
			if (loginResult == null || !loginResult.equals("success"))
			{
				AppContext.setCurrentIsLogin(false);
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler DoLoginCompleted = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A login that left no current user id refreshes nothing.
				if (AppContext.getCurrentUserId() == null) break;
				// When the member center screen is registered, it handles the refresh alone; the
				// list screens below refresh only when it is absent, and each only if it is
				// registered itself.
				if (AppContext.getMemberCenterActivity() !=null)
				{
					AppContext.getMemberCenterActivity().doLoginComplete();
				}else
				{
					// 刷新我的配资方案
					if (AppContext.getMyFinanceSetListActivity() != null)
					{
						AppContext.getMyFinanceSetListActivity().loadSetData();
					}
					
					// 刷新我关注的报告
					if (AppContext.getMyReportListActivity() != null)
					{
						AppContext.getMyReportListActivity().loadCRData();
					}
					
					// 刷新行业分析师报告
					if (AppContext.getAllCReportListActivity() != null)
					{
						AppContext.getAllCReportListActivity().loadCRData();
					}
					
					//刷新我关注的预测
					if (AppContext.getMyForecastListActivity() != null)
					{
						AppContext.getMyForecastListActivity().loadForecastData();
					}
										
				}
				
				break;
			}
		}
	};	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		registerMessageReceiver(); //推送注册
		// loadViews must run before initTabIntent because buildTabSpec uses the tabHost field that
		// loadViews assigns. The activity is registered in AppContext before the startup worker
		// begins, so other screens can reach it while init runs.
		loadViews();
		initTabIntent();
		AppContext.setMainActivity(this);
		checkVersionAndInit();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches that no child view consumed are passed to the activity of the current tab, and
		// its answer is returned.
		return getCurrentActivity().onTouchEvent(event);
	}
	
	private void checkVersionAndInit()
	{
		// Reset so that isInitComplete reports false until the worker's completion message
		// arrives.
		initComplete = false;
		BackgroundWorker worker = new BackgroundWorker(doInit, doInitComplete);
		worker.runWorkerAsync(this);
	}
	
	/**
     * 获取设备标识：优先取IMEI码，其次取MAC地址，都没有时取 Settings.Secure.ANDROID_ID 为设备id
     */
    public static String getDeviceInfo(Context context) {
        // Returns a JSON string with the keys "mac" and "device_id"; any exception along the way
        // is printed and the method returns null.
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
             String device_id = tm.getDeviceId();
             WifiManager wifi = (WifiManager) context
                     .getSystemService(Context.WIFI_SERVICE);
             String mac = wifi.getConnectionInfo().getMacAddress();
             // "mac" always holds the Wi-Fi value as read, even when device_id ends up coming from
             // another source.
             json.put("mac", mac);
             if( TextUtils.isEmpty(device_id) ){
                 device_id = mac;
             }
             if( TextUtils.isEmpty(device_id) ){
                 device_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
             } 
             json.put("device_id", device_id); 
             return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }  

	@SuppressLint("SdCardPath")
	private boolean hasData()
	{
		 // Returns true only when the industries table has rows and the database file exists. An
		 // empty table deletes the whole database file before returning false, and a query failure
		 // also returns false.
		 String fileName = AppContext.getDatabasePath();
		 File file = new File(fileName);
		 boolean result = false;
			try {
				List<Object> lstSearch = SQLHelper.query(this, Financial.class,
						"data_industries", null, "", null, null, 0, 0);

				if (lstSearch.size() == 0)
				{
					if(file.exists())
					{
						file.delete();
					}
					
					return false;
				} else 
				{
					result = file.exists();
					return result;
				}
			} catch (Exception e) {
				return result;
			}
	}
	
	@SuppressLint("SdCardPath")
	private boolean hasNewData()
	{
		 // Same test as hasData, but on the address table, and an empty table does not delete the
		 // file. A false result, including one from a query failure, makes doInit reload
		 // certifications and addresses.
		 String fileName = AppContext.getDatabasePath();
		 File file = new File(fileName);
		 boolean result = false;
			try {
				List<Object> lstAddress = SQLHelper.query(this, Financial.class,
						"data_address", null, "", null, null, 0, 0);

				if (lstAddress.size() == 0)
				{
					return false;
				} else 
				{
					result = file.exists();
					return result;
				}
			} catch (Exception e) {
				return result;
			}
	}
	
	@SuppressLint("SdCardPath")
	private boolean hasNewCategoryData()
	{
		 // Same test as hasData on the expert category table, deleting the database file when that
		 // table is empty.
		 String fileName = AppContext.getDatabasePath();
		 File file = new File(fileName);
		 boolean result = false;
			try {
				List<Object> lstExpertCategory = SQLHelper.query(this, Financial.class,
						"data_expertcategory", null, "", null, null, 0, 0);

				if (lstExpertCategory.size() == 0)
				{
					if(file.exists())
					{
						file.delete();
					}
					
					return false;
				} else 
				{
					result = file.exists();
					return result;
				}
			} catch (Exception e) {
				return result;
			}
	}
	
	private void findAndInsert(String type)
	{
		// Inserts each returned financial of the given type unless its code is already in
		// data_financials, so repeated runs add only new codes.
		JSONArray arrayStocks = PortfolioService.getFinancials(type);
		
		// Each element is handled in its own try, so a failing element is skipped and the loop
		// moves on to the next index.
		for (int i = 0; i <= arrayStocks.length(); i++)
		{
			try
			{
				JSONObject objStock = arrayStocks.getJSONObject(i);
				
				// Single quotes in the code are doubled to keep the SQL literal intact; for
				// example, O'K becomes 'O''K' in the where clause.
				List<Object> lstSearch = SQLHelper.query(this, Financial.class,
						"data_financials", null, "code = '" + objStock.getString("code").replace("'", "''") + "'", null, null, 0, 0);
								
				if (lstSearch.size() <= 0)
				{
					AppUtil.doLog("insert " + type + ":" + String.valueOf(i));
					
					SQLHelper.insert(this, "data_financials", new String[] {
							"Code", "Name", "FinancialType" }, new String[] {
							objStock.getString("code"), objStock.getString("name"),
							type });
				}
			} catch (Exception e)
			{
				e.getMessage();
			}
		}		
		
	}
	
	private void findCategoryAndInsert(String type)
	{
		// Unlike the other fillers, rows go in without a check for an existing Id, so each run
		// inserts every returned expert again.
		JSONArray arrayExperts = UserService.queryExpertList(type);
		
		for (int i = 0; i <= arrayExperts.length(); i++)
		{
			try
			{
				JSONObject objExpert = arrayExperts.getJSONObject(i);
				
				AppUtil.doLog("insert data_expertcategory" + type + ":" + String.valueOf(i));
				
				SQLHelper.insert(this, "data_expertcategory", new String[] {
						"Id","Pid","Name" }, new String[] {
						objExpert.getString("userId"),objExpert.getString("pid"),objExpert.getString("name" )});

			} catch (Exception e)
			{
				e.getMessage();
			}
		}
		
	}
	
	private void fillIndustries()
	{
		// Loads industries into data_industries and skips any Id already present; the "open" field
		// is stored alongside id, parent and name.
		JSONArray arrayIndustries = ForecastService.queryIndustrys(); 
				
		for (int i = 0; i <= arrayIndustries.length(); i++)
		{
			try
			{
				JSONObject objIndustry = arrayIndustries.getJSONObject(i); 
				
				List<Object> lstSearch = SQLHelper.query(this, Financial.class,
						"data_industries", null, "Id = '" + objIndustry.getString("id").replace("'", "''") + "'", null, null, 0, 0);
								
				if (lstSearch.size() <= 0)
				{
					AppUtil.doLog("insert industries:" + String.valueOf(i));
					
					SQLHelper.insert(this, "data_industries", new String[] {
							"Id","Pid","Name","Open" }, new String[] {
							objIndustry.getString("id"), objIndustry.getString("pid"),objIndustry.getString("name" ),objIndustry.getString("open") });
				}
			} catch (Exception e)
			{
				e.getMessage();
			}
		}		
	}
	
	/**
	 * 填充地区
	 */
	private void fillAddress()
	{
		// Area rows map the server's "parentId" and "value" onto Pid and Name; ids already in
		// data_address are skipped.
		JSONArray arrayAddress = UserService.queryAddress(); 
				
		for (int i = 0; i <= arrayAddress.length(); i++)
		{
			try
			{
				JSONObject objAddress = arrayAddress.getJSONObject(i); 
				
				List<Object> lstSearch = SQLHelper.query(this, Area.class,
						"data_address", null, "Id = '" + objAddress.getString("id").replace("'", "''") + "'", null, null, 0, 0);
								
				if (lstSearch.size() <= 0)
				{
					AppUtil.doLog("insert address:" + String.valueOf(i));
					
					SQLHelper.insert(this, "data_address", new String[] {
							"Id","Pid","Name" }, new String[] {
							objAddress.getString("id"), objAddress.getString("parentId"),objAddress.getString("value" )});
				}
			} catch (Exception e)
			{
				e.getMessage();
			}
		}		
	}
	
	/**
	 * 填充执业资格
	 */
	private void fillCertification()
	{
		// Certification rows use the same layout as addresses, mapping "parentId" and "value" onto
		// Pid and Name, and skip ids already in data_certification.
		JSONArray arrayCertification = UserService.queryCertification(); 
				
		for (int i = 0; i <= arrayCertification.length(); i++)
		{
			try
			{
				JSONObject objCertification = arrayCertification.getJSONObject(i); 
				
				List<Object> lstSearch = SQLHelper.query(this, Area.class,
						"data_certification", null, "Id = '" + objCertification.getString("id").replace("'", "''") + "'", null, null, 0, 0);
								
				if (lstSearch.size() <= 0)
				{
					AppUtil.doLog("insert certificate:" + String.valueOf(i));
					
					SQLHelper.insert(this, "data_certification", new String[] {
							"Id","Pid","Name" }, new String[] {
							objCertification.getString("id"), objCertification.getString("parentId"),objCertification.getString("value" )});
				}
			} catch (Exception e)
			{
				e.getMessage();
			}
		}		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// A first back press shows a warning, sets exitCount and starts a two-second reset. A
		// second press inside that window reports the process end to the analytics agent and
		// finishes. Key-up and repeated back events return true, the press itself returns false,
		// and all other keys use the default dispatch.
		boolean result = false;
		
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
			{
				boolean nothingToDo = true;
				
				if (nothingToDo)
				{
					if (exitCount == 0)
					{
						Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
						exitCount++;
						
			            // A new daemon timer is made for each warning; after 2000 ms its task
			            // resets the counter and cancels its own timer.
			            tmrClear = new Timer(true);
			            tmrClear.schedule(new TimerTask()
			            {
							@Override
							public void run()
							{
								exitCount = 0;
								tmrClear.cancel();
							}
			            }, 2000);
					} else
					{
					    MobclickAgent.onKillProcess(this);
						finish();
					}
				}
			} else
			{
				result = true;
			}
		}else
		{
			result = super.dispatchKeyEvent(event);
		}
		
		return result;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Login is retried on every resume. The selected button is then rebuilt from the current
		// tab tag, so the tags here must match those in initTabIntent.
		doAutoLogin();
		btnHome.setIsSelecting(false);
		btnFinanceSet.setIsSelecting(false);		
		btnIAOnline.setIsSelecting(false);
		btnReport.setIsSelecting(false);
		btnPredict.setIsSelecting(false);
		btnMemberCenter.setIsSelecting(false);
		String currentTagName = tabHost.getCurrentTabTag();
		if (currentTagName.equals("FinanceSet_Tab"))
		{
			btnFinanceSet.setIsSelecting(true);
		} else if (currentTagName.equals("IAOnline_Tab"))
		{
			btnIAOnline.setIsSelecting(true);
		}else if (currentTagName.equals("Report_Tab"))
		{
			btnReport.setIsSelecting(true);
		}else if (currentTagName.equals("Predict_Tab"))
		{
			btnPredict.setIsSelecting(true);
		}else if (currentTagName.equals("Member_Tab"))
		{
			btnMemberCenter.setIsSelecting(true);
		}else if (currentTagName.equals("Home_Tab"))
		{
			btnHome.setIsSelecting(true);
		}
	}
	
	public void doAutoLogin()
	{
		// Retries only when the context is flagged logged-in yet has no current user id, using the
		// last saved login id and password.
		if (AppContext.getCurrentIsLogin() && (AppContext.getCurrentUserId() == null))
		{
			uid = AppContext.getCurrentUserLoginId();
			pwd = AppContext.getLastUserPwd();
			BackgroundWorker worker = new BackgroundWorker(DoLogin, DoLoginCompleted);
			worker.runWorkerAsync(this);
		}
	}
	
	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	private void loadViews()
	{
		// Also assigns tabHost, which initTabIntent and every tab switch depend on; Home starts
		// highlighted to match the first tab added.
		tabHost = getTabHost();	

		btnHome = (ButtonEx) findViewById(R.id.btnHome);	
		btnFinanceSet = (ButtonEx) findViewById(R.id.btnFinanceSet);
		btnIAOnline = (ButtonEx) findViewById(R.id.btnIAOnline);
		btnReport = (ButtonEx) findViewById(R.id.btnReport);
		btnPredict = (ButtonEx) findViewById(R.id.btnPredict);
		btnMemberCenter = (ButtonEx) findViewById(R.id.btnMemberCenter);
				
		btnHome.setOnTouchListener(touchListner);
		btnFinanceSet.setOnTouchListener(touchListner);
		btnIAOnline.setOnTouchListener(touchListner);
		btnReport.setOnTouchListener(touchListner);
		btnPredict.setOnTouchListener(touchListner);
		btnMemberCenter.setOnTouchListener(touchListner);
		
		btnHome.setIsSelecting(true);
	}
	

	
	/**
	 * Request code 102 marks purchase screens and 103 marks login screens in the methods below.
	 */
	public void showBuyFunctions()
	{
		showBuyFunctions(null);
	}
	
	public void showBuyFunctions(BaseActivity act)
	{
		// Starting through the given host sends the result back to that host; with null, this
		// activity starts the screen and receives the result.
		if (act != null)
		{
			Intent intentBuy = new Intent(act, BuyFunctionActivity.class);
			act.displayActivityForResult(intentBuy, 102);
		}else
		{
			Intent intentBuy = new Intent(this, BuyFunctionActivity.class);
			displayActivityForResult(intentBuy, 102);
		}
	}	
	
	public void showBuyFunctionsFromAG(BaseActivityGroup act)
	{
		if (act != null)
		{
			Intent intentBuy = new Intent(act, BuyFunctionActivity.class);
			act.displayActivityForResult(intentBuy, 102);
		}else
		{
			Intent intentBuy = new Intent(this, BuyFunctionActivity.class);
			displayActivityForResult(intentBuy, 102);
		}
	}
	
	public void showUserLogin(BaseActivity act)
	{
		if (act != null)
		{
			Intent intentLogin = new Intent(act, LoginActivity.class);
			act.displayActivityForResult(intentLogin, 103);
		}else
		{
			Intent intentLogin = new Intent(this, LoginActivity.class);
			displayActivityForResult(intentLogin, 103);
		}
	}
	
	public void showUserLoginFromAG(BaseActivityGroup act)
	{
		if (act != null)
		{
			Intent intentLogin = new Intent(act, LoginActivity.class);
			act.displayActivityForResult(intentLogin, 103);
		}else
		{
			Intent intentLogin = new Intent(this, LoginActivity.class);
			displayActivityForResult(intentLogin, 103);
		}
	}
	
	public void showUserLoginFromAG(BaseNavigationActivity act)
	{
		if (act != null)
		{
			Intent intentLogin = new Intent(act, LoginActivity.class);
			act.displayActivityForResult(intentLogin, 103);
		}else
		{
			Intent intentLogin = new Intent(this, LoginActivity.class);
			displayActivityForResult(intentLogin, 103);
		}
	}
	
	public void showUserLoginFromAG(BaseNavigationActivityGroup act)
	{
		if (act != null)
		{
			Intent intentLogin = new Intent(act, LoginActivity.class);
			act.displayActivityForResult(intentLogin, 103);
		}else
		{
			Intent intentLogin = new Intent(this, LoginActivity.class);
			displayActivityForResult(intentLogin, 103);
		}
	}
	
	/**
	 * Each display method clears the other five buttons and selects one before switching the tab
	 * by tag.
	 */
	public void displayHome() {
		btnHome.setIsSelecting(true);
		btnFinanceSet.setIsSelecting(false);
		btnIAOnline.setIsSelecting(false);
		btnReport.setIsSelecting(false);
		btnPredict.setIsSelecting(false);
		btnMemberCenter.setIsSelecting(false);
		
		tabHost.setCurrentTabByTag("Home_Tab");
	}
	
	public void displayFinanceSet() {
		btnHome.setIsSelecting(false);
		btnFinanceSet.setIsSelecting(true);
		btnIAOnline.setIsSelecting(false);
		btnReport.setIsSelecting(false);
		btnPredict.setIsSelecting(false);
		btnMemberCenter.setIsSelecting(false);
		
		tabHost.setCurrentTabByTag("FinanceSet_Tab");
	}
	
	public void displayMyReport() {
		btnHome.setIsSelecting(false);
		btnFinanceSet.setIsSelecting(false);
		btnIAOnline.setIsSelecting(false);
		btnReport.setIsSelecting(true);
		btnPredict.setIsSelecting(false);
		btnMemberCenter.setIsSelecting(false);
		
		tabHost.setCurrentTabByTag("Report_Tab");
		
		// Requires AppContext to hold the report activity; after the tab switch it is told to show
		// the user's own reports.
		AppContext.getReportActivity().displayMyReports();
	}
	
	public void displayMyForecast() {
		btnHome.setIsSelecting(false);
		btnFinanceSet.setIsSelecting(false);
		btnIAOnline.setIsSelecting(false);
		btnReport.setIsSelecting(false);
		btnPredict.setIsSelecting(true);
		btnMemberCenter.setIsSelecting(false);
		
		tabHost.setCurrentTabByTag("Predict_Tab");
		
		// Requires AppContext to hold the predict activity, which is then told to show the user's
		// own forecasts.
		AppContext.getPredictActivity().displayMyForecast();
	}
	
	private void initTabIntent()
	{	
		// The tags added here are the ones matched in onResume, the touch listener and the display
		// methods; Home is added first, so it is the tab shown at start.
		tabHost.addTab(buildTabSpec("Home_Tab", R.string.app_name, 
  				R.drawable.ic_launcher, new Intent(this,
  					NewsActivity.class)));
		
		tabHost.addTab(buildTabSpec("FinanceSet_Tab", R.string.app_name, 
  				R.drawable.ic_launcher, new Intent(this,
  						FinanceSetActivity.class)));
		
		tabHost.addTab(buildTabSpec("IAOnline_Tab", R.string.app_name, 
  				R.drawable.ic_launcher, new Intent(this,
  						IAOnlineActivity.class)));
		
		tabHost.addTab(buildTabSpec("Report_Tab", R.string.app_name, 
  				R.drawable.ic_launcher, new Intent(this,
  						ReportActivity.class)));
		
		tabHost.addTab(buildTabSpec("Predict_Tab", R.string.app_name, 
  				R.drawable.ic_launcher, new Intent(this,
  						PredictActivity.class)));
		
		tabHost.addTab(buildTabSpec("Member_Tab", R.string.app_name, 
  				R.drawable.ic_launcher, new Intent(this,
  						MemberCenterActivity.class)));			
	}
	
	@SuppressLint("NewApi")
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content)
	{
		// Every indicator uses the app name label and the launcher icon, and the activity of the
		// given intent becomes the tab's content.
		return tabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}
	
	public void displayActivity(Intent intent)
	{
		startActivity(intent);
		// overridePendingTransition must follow the start call directly to replace the default
		// animation for this transition.
		overridePendingTransition(R.anim.translate_in_enter_h, R.anim.scale_in_leave_h);
	}
	
	public void displayActivityForResult(Intent intent, int requestCode)
	{
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.translate_in_enter_h, R.anim.scale_in_leave_h);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = null;
			
		// Branches on the result code returned by the closed screen, not on the request code.
		switch (resultCode)
		{
			case 102: // 充值页面
			{
				bundle = data.getExtras();
				bundle.getBoolean("bought", false);
				break;
			}
			// The industry picker's result passes the chosen industry code and name to the
			// forecast industry query screen, if one is registered.
			case ForecastQueryActivity.RESULT_FINISHINDUSTRYPICK: // 预测查询页面更新预测列表
			{
				bundle = data.getExtras();
				if(AppContext.getForecastIndustryQueryActivity() != null)
				{
					AppContext.getForecastIndustryQueryActivity().loadForecastData(bundle.getString("SelectedIndustryCode"),bundle.getString("SelectedIndustryName"));
				}
				break;
			}			
		}
		
	}	
	
	public boolean isInitComplete()
	{
		return initComplete;
	}

	public void setInitComplete(boolean initComplete)
	{
		this.initComplete = initComplete;
	}
	
	public void toastShortMessage(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	
	/****************************** 推送相关*************************************/
	public static final String MESSAGE_RECEIVED_ACTION = "com.rallaren.wealthmall.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	
	private MessageReceiver mMessageReceiver;
	
	/**
	 * Listens only for this app's message action, at the highest allowed priority, while the
	 * receiver stays registered.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The toast reads "message : " plus the message, with an "extras : " line added only
			// when extras is non-empty; for example, message "hi" with no extras shows "message :
			// hi".
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!AppContext.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
				setCostomMsg(showMsg.toString());
			}
		}
	}

	private void setCostomMsg(String msg){
		if (null != msg) {
			toastShortMessage(msg);
		}
	}
	
	//内部监听类
	private View.OnTouchListener touchListner = new View.OnTouchListener() 
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// Acts on ACTION_DOWN, so the tab switches on press rather than on release; returning
			// false leaves the event unconsumed for the button's own handling.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: 
				btnHome.setIsSelecting(false);
				btnFinanceSet.setIsSelecting(false);
				btnIAOnline.setIsSelecting(false);
				btnReport.setIsSelecting(false);
				btnPredict.setIsSelecting(false);
				btnMemberCenter.setIsSelecting(false);
				
				switch(v.getId())
				{
				case R.id.btnHome:
					btnHome.setIsSelecting(true);
					tabHost.setCurrentTabByTag("Home_Tab");
					break;
				case R.id.btnFinanceSet:
					btnFinanceSet.setIsSelecting(true);
					tabHost.setCurrentTabByTag("FinanceSet_Tab");
					break;
				case R.id.btnIAOnline:
					btnIAOnline.setIsSelecting(true);
					tabHost.setCurrentTabByTag("IAOnline_Tab");
					break;
				case R.id.btnReport:
					btnReport.setIsSelecting(true);
					tabHost.setCurrentTabByTag("Report_Tab");
					break;
				case R.id.btnPredict:
					btnPredict.setIsSelecting(true);
					tabHost.setCurrentTabByTag("Predict_Tab");
					break;
				case R.id.btnMemberCenter:
					btnMemberCenter.setIsSelecting(true);
					tabHost.setCurrentTabByTag("Member_Tab");
					break;
				}
				
				break;
			}
			
			return false;
		}
	};  	
}
