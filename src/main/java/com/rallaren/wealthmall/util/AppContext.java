/*
 * Holds app-wide state in static fields behind a custom Application. onCreate records the
 * instance, and every static helper that reads preferences, assets, paths or package info goes
 * through that instance, so none of them may run before onCreate. Alongside a registry of screens,
 * it keeps the signed-in user in memory, filled by UserService.userLogin. The login id, last
 * password, login flag and first-use flag go to a private SharedPreferences file instead.
 * Configuration is read lazily from config.properties in the assets and cached for the life of the
 * process, and the path helpers return strings ending in a slash.
 */
package com.rallaren.wealthmall.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rallaren.wealthmall.FinanceSetActivity;
import com.rallaren.wealthmall.MainActivity;
import com.rallaren.wealthmall.MemberCenterActivity;
import com.rallaren.wealthmall.PredictActivity;
import com.rallaren.wealthmall.ReportActivity;
import com.rallaren.wealthmall.base.ExceptionHandler;
import com.rallaren.wealthmall.financeset.FinanceSetCommentsActivity;
import com.rallaren.wealthmall.financeset.FinanceSetDescriptionActivity;
import com.rallaren.wealthmall.financeset.FinanceSetDetailActivity;
import com.rallaren.wealthmall.financeset.FinanceSetHistoryProfitActivity;
import com.rallaren.wealthmall.financeset.FinanceSetListActivity;
import com.rallaren.wealthmall.financeset.FinanceSetManageActivity;
import com.rallaren.wealthmall.financeset.FinanceSetMemberActivity;
import com.rallaren.wealthmall.financeset.FinancialDetailActivity;
import com.rallaren.wealthmall.forecast.ForecastCommentsActivity;
import com.rallaren.wealthmall.forecast.ForecastDataActivity;
import com.rallaren.wealthmall.forecast.ForecastDetailActivity;
import com.rallaren.wealthmall.forecast.ForecastListActivity;
import com.rallaren.wealthmall.forecast.ForecastQueryActivity;
import com.rallaren.wealthmall.forecast.ForecastSelfActivity;
import com.rallaren.wealthmall.membercenter.EditIANewsActivity;
import com.rallaren.wealthmall.membercenter.ExpertCommentsListActivity;
import com.rallaren.wealthmall.membercenter.ExpertListActivity;
import com.rallaren.wealthmall.membercenter.ExpertSetCommentsActivity;
import com.rallaren.wealthmall.membercenter.IARequestActivity;
import com.rallaren.wealthmall.membercenter.IAUserListActivity;
import com.rallaren.wealthmall.membercenter.IAUserSetCommentsActivity;
import com.rallaren.wealthmall.membercenter.RegisteActivity;
import com.rallaren.wealthmall.news.NewsInfoActivity;
import com.rallaren.wealthmall.news.StarsFinanActivity;
import com.rallaren.wealthmall.report.CompanyListActivity;
import com.rallaren.wealthmall.report.CompanyReportsActivity;
import com.rallaren.wealthmall.report.ReportFileListActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * 应用程序全局信息：当前界面、当前用户、配置和路径
 */
public class AppContext extends Application {
	/**
	 * Set only in onCreate. Every static helper dereferences it, so a call before onCreate fails
	 * with a NullPointerException.
	 */
	private static AppContext instance;
	/**
	 * Cache of config.properties, null until the first getAssetsPrefValue call. After that it is
	 * never reloaded, even when the load failed.
	 */
	private static Properties assetsPref;
	/**
	 * Copy of the answer from the latest isFirstUse call; false until isFirstUse has run in this
	 * process.
	 */
	private static boolean firstUseEnter = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored before ExceptionHandler.init runs, so from that call on getContext and the other
		// helpers have an instance to use.
		instance = this;
		ExceptionHandler.getInstance().init(this);
	}

	/**
	 * Returns the Application context, or null if onCreate has not run yet.
	 */
	public static Context getContext() {
		return instance;
	}

	/**
	 * Login id, last password, login state and the first-use flag are kept here so that they
	 * survive a restart.
	 */
	private static SharedPreferences getPreferences() {
		// MODE_PRIVATE keeps the file readable only by this app. The framework caches preferences
		// by name, so every call gets the same object and reads see values written by apply at
		// once.
		return instance.getSharedPreferences("appcontext", Context.MODE_PRIVATE);
	}

	/******************************** 界面 ********************************/
	private static MainActivity mainActivity;
	/**
	 * Registry of screen instances. Each slot holds whatever was last passed to its setter and
	 * stays null until then. Nothing in this class clears a slot when its screen finishes, so
	 * callers needing a live screen must check it themselves or reset the slot.
	 */
	private static Activity currentActivity;
	private static MemberCenterActivity memberCenterActivity;
	private static PredictActivity predictActivity;
	private static ReportActivity reportActivity;
	/**
	 * These three slots share one activity type; a screen lands in a slot only by which setter it
	 * calls, and the same rule holds for the three finance set list slots below.
	 */
	private static CompanyReportsActivity allCReportListActivity, myReportListActivity, favReportListActivity;
	private static FinanceSetListActivity myFinanceSetListActivity, moreFinanceSetListActivity, createdFinanceSetListActivity;
	private static ForecastListActivity myForecastListActivity;
	private static ForecastQueryActivity forecastIndustryQueryActivity;
	private static ForecastDetailActivity forecastDetailActivity;
	private static ForecastDataActivity forecastDataActivity;
	private static ForecastCommentsActivity forecastCommentsActivity;
	private static ForecastSelfActivity forecastSelfActivity;
	private static FinanceSetDetailActivity financeSetDetailActivity;
	private static FinanceSetMemberActivity financeSetMemberActivity;
	private static FinanceSetDescriptionActivity financeSetDescriptionActivity;
	private static FinanceSetHistoryProfitActivity financeSetHistoryProfitActivity;
	private static FinanceSetCommentsActivity financeSetCommentsActivity;
	private static FinanceSetManageActivity financeSetManageActivity;
	private static FinancialDetailActivity financialDetailActivity;
	private static FinanceSetActivity financeSetActivity;
	private static NewsInfoActivity newsInfoActivity;
	private static StarsFinanActivity newsStarsFinanActivity;
	private static ExpertListActivity expertListActivity;
	private static ExpertCommentsListActivity expertCommentsListActivity;
	private static ExpertSetCommentsActivity expertSetCommentsActivity;
	private static IAUserListActivity iaUserListActivity;
	private static IAUserSetCommentsActivity iaUserSetCommentsActivity;
	private static IARequestActivity membercenterIARequestActivity;
	private static RegisteActivity registeActivity;
	private static EditIANewsActivity editIANewsActivity;
	private static ReportFileListActivity reportFileListActivity;
	private static CompanyListActivity companyListActivity;

	/**
	 * Plain accessors with no checks. A setter accepts null, which is how a slot is emptied.
	 */
	public static MainActivity getMainActivity() { return mainActivity; }
	public static void setMainActivity(MainActivity activity) { mainActivity = activity; }
	public static Activity getCurrentActivity() { return currentActivity; }
	public static void setCurrentActivity(Activity activity) { currentActivity = activity; }
	public static MemberCenterActivity getMemberCenterActivity() { return memberCenterActivity; }
	public static void setMemberCenterActivity(MemberCenterActivity activity) { memberCenterActivity = activity; }
	public static PredictActivity getPredictActivity() { return predictActivity; }
	public static void setPredictActivity(PredictActivity activity) { predictActivity = activity; }
	public static ReportActivity getReportActivity() { return reportActivity; }
	public static void setReportActivity(ReportActivity activity) { reportActivity = activity; }
	public static CompanyReportsActivity getAllCReportListActivity() { return allCReportListActivity; }
	public static void setAllCReportListActivity(CompanyReportsActivity activity) { allCReportListActivity = activity; }
	public static CompanyReportsActivity getMyReportListActivity() { return myReportListActivity; }
	public static void setMyReportListActivity(CompanyReportsActivity activity) { myReportListActivity = activity; }
	public static CompanyReportsActivity getFavReportListActivity() { return favReportListActivity; }
	public static void setFavReportListActivity(CompanyReportsActivity activity) { favReportListActivity = activity; }
	public static FinanceSetListActivity getMyFinanceSetListActivity() { return myFinanceSetListActivity; }
	public static void setMyFinanceSetListActivity(FinanceSetListActivity activity) { myFinanceSetListActivity = activity; }
	public static FinanceSetListActivity getMoreFinanceSetListActivity() { return moreFinanceSetListActivity; }
	public static void setMoreFinanceSetListActivity(FinanceSetListActivity activity) { moreFinanceSetListActivity = activity; }
	public static FinanceSetListActivity getCreatedFinanceSetListActivity() { return createdFinanceSetListActivity; }
	public static void setCreatedFinanceSetListActivity(FinanceSetListActivity activity) { createdFinanceSetListActivity = activity; }
	public static ForecastListActivity getMyForecastListActivity() { return myForecastListActivity; }
	public static void setMyForecastListActivity(ForecastListActivity activity) { myForecastListActivity = activity; }
	public static ForecastQueryActivity getForecastIndustryQueryActivity() { return forecastIndustryQueryActivity; }
	public static void setForecastIndustryQueryActivity(ForecastQueryActivity activity) { forecastIndustryQueryActivity = activity; }
	public static ForecastDetailActivity getForecastDetailActivity() { return forecastDetailActivity; }
	public static void setForecastDetailActivity(ForecastDetailActivity activity) { forecastDetailActivity = activity; }
	public static ForecastDataActivity getForecastDataActivity() { return forecastDataActivity; }
	public static void setForecastDataActivity(ForecastDataActivity activity) { forecastDataActivity = activity; }
	public static ForecastCommentsActivity getForecastCommentsActivity() { return forecastCommentsActivity; }
	public static void setForecastCommentsActivity(ForecastCommentsActivity activity) { forecastCommentsActivity = activity; }
	public static ForecastSelfActivity getForecastSelfActivity() { return forecastSelfActivity; }
	public static void setForecastSelfActivity(ForecastSelfActivity activity) { forecastSelfActivity = activity; }
	public static FinanceSetDetailActivity getFinanceSetDetailActivity() { return financeSetDetailActivity; }
	public static void setFinanceSetDetailActivity(FinanceSetDetailActivity activity) { financeSetDetailActivity = activity; }
	public static FinanceSetMemberActivity getFinanceSetMemberActivity() { return financeSetMemberActivity; }
	public static void setFinanceSetMemberActivity(FinanceSetMemberActivity activity) { financeSetMemberActivity = activity; }
	public static FinanceSetDescriptionActivity getFinanceSetDescriptionActivity() { return financeSetDescriptionActivity; }
	public static void setFinanceSetDescriptionActivity(FinanceSetDescriptionActivity activity) { financeSetDescriptionActivity = activity; }
	public static FinanceSetHistoryProfitActivity getFinanceSetHistoryProfitActivity() { return financeSetHistoryProfitActivity; }
	public static void setFinanceSetHistoryProfitActivity(FinanceSetHistoryProfitActivity activity) { financeSetHistoryProfitActivity = activity; }
	public static FinanceSetCommentsActivity getFinanceSetCommentsActivity() { return financeSetCommentsActivity; }
	public static void setFinanceSetCommentsActivity(FinanceSetCommentsActivity activity) { financeSetCommentsActivity = activity; }
	public static FinanceSetManageActivity getFinanceSetManageActivity() { return financeSetManageActivity; }
	public static void setFinanceSetManageActivity(FinanceSetManageActivity activity) { financeSetManageActivity = activity; }
	public static FinancialDetailActivity getFinancialDetailActivity() { return financialDetailActivity; }
	public static void setFinancialDetailActivity(FinancialDetailActivity activity) { financialDetailActivity = activity; }
	public static FinanceSetActivity getFinanceSetActivity() { return financeSetActivity; }
	public static void setFinanceSetActivity(FinanceSetActivity activity) { financeSetActivity = activity; }
	public static NewsInfoActivity getNewsInfoActivity() { return newsInfoActivity; }
	public static void setNewsInfoActivity(NewsInfoActivity activity) { newsInfoActivity = activity; }
	public static StarsFinanActivity getNewsStarsFinanActivity() { return newsStarsFinanActivity; }
	public static void setNewsStarsFinanActivity(StarsFinanActivity activity) { newsStarsFinanActivity = activity; }
	public static ExpertListActivity getExpertListActivity() { return expertListActivity; }
	public static void setExpertListActivity(ExpertListActivity activity) { expertListActivity = activity; }
	public static ExpertCommentsListActivity getExpertCommentsListActivity() { return expertCommentsListActivity; }
	public static void setExpertCommentsListActivity(ExpertCommentsListActivity activity) { expertCommentsListActivity = activity; }
	public static ExpertSetCommentsActivity getExpertSetCommentsActivity() { return expertSetCommentsActivity; }
	public static void setExpertSetCommentsActivity(ExpertSetCommentsActivity activity) { expertSetCommentsActivity = activity; }
	public static IAUserListActivity getIAUserListActivity() { return iaUserListActivity; }
	public static void setIAUserListActivity(IAUserListActivity activity) { iaUserListActivity = activity; }
	public static IAUserSetCommentsActivity getIAUserSetCommentsActivity() { return iaUserSetCommentsActivity; }
	public static void setIAUserSetCommentsActivity(IAUserSetCommentsActivity activity) { iaUserSetCommentsActivity = activity; }
	public static IARequestActivity getMembercenterIARequestActivity() { return membercenterIARequestActivity; }
	public static void setMembercenterIARequestActivity(IARequestActivity activity) { membercenterIARequestActivity = activity; }
	public static RegisteActivity getRegisteActivity() { return registeActivity; }
	public static void setRegisteActivity(RegisteActivity activity) { registeActivity = activity; }
	public static EditIANewsActivity getEditIANewsActivity() { return editIANewsActivity; }
	public static void setEditIANewsActivity(EditIANewsActivity activity) { editIANewsActivity = activity; }
	public static ReportFileListActivity getReportFileListActivity() { return reportFileListActivity; }
	public static void setReportFileListActivity(ReportFileListActivity activity) { reportFileListActivity = activity; }
	public static void setCompanyListActivity(CompanyListActivity activity) { companyListActivity = activity; }

	/******************************** 当前用户 ********************************/
	private static String currentUserId, currentLoginKey, currentUserNickName, currentUserRole, currentUserPortrait;
	/**
	 * Profile of the signed-in user, kept only in memory. userLogin fills these from the server
	 * reply, and they are null again after a process restart, even though isLogin and the saved
	 * login id persist.
	 */
	private static String currentUserCertstatus, currentUserPhoneNo, currentUserEmail, currentUserIdentification;
	/**
	 * JSON records kept between screens. Each setter stores the reference it is given, not a copy,
	 * so later changes to that object are seen by every reader.
	 */
	private static JSONObject currentViewFinanceSet, lastForecastStock, currentCompanyReport;

	/**
	 * Unlike the preference-backed values below, these accessors only read and write the in-memory
	 * fields.
	 */
	public static String getCurrentUserId() { return currentUserId; }
	public static void setCurrentUserId(String value) { currentUserId = value; }
	public static String getCurrentLoginKey() { return currentLoginKey; }
	public static void setCurrentLoginKey(String value) { currentLoginKey = value; }
	public static String getCurrentUserNickName() { return currentUserNickName; }
	public static void setCurrentUserNickName(String value) { currentUserNickName = value; }
	public static String getCurrentUserRole() { return currentUserRole; }
	public static void setCurrentUserRole(String value) { currentUserRole = value; }
	public static String getCurrentUserPortrait() { return currentUserPortrait; }
	public static void setCurrentUserPortrait(String value) { currentUserPortrait = value; }
	public static String getCurrentUserCertstatus() { return currentUserCertstatus; }
	public static void setCurrentUserCertstatus(String value) { currentUserCertstatus = value; }
	public static String getCurrentUserPhoneNo() { return currentUserPhoneNo; }
	public static void setCurrentUserPhoneNo(String value) { currentUserPhoneNo = value; }
	public static String getCurrentUserEmail() { return currentUserEmail; }
	public static void setCurrentUserEmail(String value) { currentUserEmail = value; }
	public static void setCurrentUserIdentification(String value) { currentUserIdentification = value; }
	public static void setCurrentViewFinanceSet(JSONObject value) { currentViewFinanceSet = value; }
	public static JSONObject getLastForecastStock() { return lastForecastStock; }
	public static void setLastForecastStock(JSONObject value) { lastForecastStock = value; }
	public static JSONObject getCurrentCompanyReport() { return currentCompanyReport; }
	public static void setCurrentCompanyReport(JSONObject value) { currentCompanyReport = value; }

	/**
	 * Returns null when no login has been saved, for example on a fresh install or before
	 * userLogin has run with saveLogin true.
	 */
	public static String getCurrentUserLoginId() {
		return getPreferences().getString("loginId", null);
	}

	/**
	 * apply writes to disk in the background, but getCurrentUserLoginId sees the new value
	 * straight away.
	 */
	public static void setCurrentUserLoginId(String value) {
		getPreferences().edit().putString("loginId", value).apply();
	}

	public static String getLastUserPwd() {
		return getPreferences().getString("lastUserPwd", null);
	}

	/**
	 * Stored as given in the private preferences file, so a later start can sign in again with it.
	 */
	public static void setLastUserPwd(String value) {
		getPreferences().edit().putString("lastUserPwd", value).apply();
	}

	/**
	 * Defaults to false when the key was never written. Once set it stays true across restarts
	 * until setCurrentIsLogin(false) is called.
	 */
	public static boolean getCurrentIsLogin() {
		return getPreferences().getBoolean("isLogin", false);
	}

	public static void setCurrentIsLogin(boolean value) {
		getPreferences().edit().putBoolean("isLogin", value).apply();
	}

	/**
	 * 是否首次运行：读取后即记为已运行，本次运行期间isFirstUseEnter保持这次读到的值
	 */
	public static boolean isFirstUse() {
		// Defaults to true only when the key has never been written: the first run after install,
		// or after app data is cleared.
		firstUseEnter = getPreferences().getBoolean("isFirstUse", true);
		// Written right after the read, so a second call in the same run returns false and also
		// overwrites firstUseEnter with false; call it once per run. Example: on a fresh install
		// the first call gives true and isFirstUseEnter true, and a second call gives false and
		// isFirstUseEnter becomes false.
		getPreferences().edit().putBoolean("isFirstUse", false).apply();
		return firstUseEnter;
	}

	/**
	 * 是否首次进入（显示各界面的操作提示）
	 */
	public static boolean isFirstUseEnter() {
		// Does not touch preferences, so it can be read any number of times. It reports false if
		// isFirstUse has not run in this process.
		return firstUseEnter;
	}

	public static boolean isDisplayStartIA() {
		return false;
	}

	/******************************** 配置 ********************************/
	/**
	 * 读取assets/config.properties中的配置，没有时返回空字符串
	 */
	public static String getAssetsPrefValue(String key) {
		// Loaded on first use only. The Properties object is cached even when the asset could not
		// be opened, so a missing config.properties makes every key return an empty string for the
		// rest of the run.
		if (assetsPref == null) {
			Properties pref = new Properties();
			try {
				InputStream in = instance.getAssets().open("config.properties");
				pref.load(in);
				in.close();
			} catch (IOException e) {
			}
			assetsPref = pref;
		}
		// getProperty with a default never returns null, so callers can use string methods on the
		// result without a null check.
		return assetsPref.getProperty(key, "");
	}

	public static String getPlatformFlag() {
		return getAssetsPrefValue("platformflag");
	}

	public static String getWebSiteBaseAddress() {
		String website = getAssetsPrefValue("website");
		// Removes one trailing slash so callers can append paths that start with '/'. "base/"
		// becomes "base", "base//" becomes "base/", and an empty or missing value stays "".
		return website.endsWith("/") ? website.substring(0, website.length() - 1) : website;
	}

	public static String getWebxinDevKey() {
		return getAssetsPrefValue("weixinkey");
	}

	public static String getWebxinSecret() {
		return getAssetsPrefValue("weixinsecret");
	}

	/**
	 * Reads an image from the assets by its relative name. Returns null when the asset cannot be
	 * opened and also when BitmapFactory cannot decode it, so callers must handle null.
	 */
	public static Bitmap getLaunchImage(String fileName) {
		try {
			InputStream in = instance.getAssets().open(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	public static String getAppVersionName() {
		try {
			// versionName comes from the installed package's manifest. The empty string is
			// returned only if the package manager cannot find this app's own package.
			return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/******************************** 路径 ********************************/
	public static String getSdcardPath() {
		// getExternalFilesDir gives the app's own folder on external storage and returns null when
		// that storage is unavailable; the internal files directory is used instead.
		File dir = instance.getExternalFilesDir(null);
		if (dir == null) dir = instance.getFilesDir();
		// The result always ends with '/', so names can be appended directly, as getReportPath
		// does.
		return dir.getPath() + "/";
	}

	public static String getReportPath() {
		// Only builds the path string; the reports directory is not created here.
		return getSdcardPath() + "reports/";
	}

	/**
	 * 本地缓存数据库文件的完整路径
	 */
	public static String getDatabasePath() {
		// Context.getDatabasePath gives the file under the app's databases folder without creating
		// it. SQLiteUtil.openDatabase makes the folder and the file.
		return instance.getDatabasePath("wealthmall.db").getPath();
	}

	/******************************** 网络与工具 ********************************/
	public static boolean hasAvailableNetwork() {
		return AppUtil.getNetworkIsAvailable(instance);
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as not
		// connected. The app needs the network-state permission for this call.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * JPush的tag和alias只能由字母、数字、下划线、汉字及_!@#$&*+=.|组成
	 */
	public static boolean isValidTagAndAlias(String s) {
		// matches() requires the whole string to fit, the trailing + rejects an empty string, and
		// a null argument throws. Example: "vip_1" passes, while "a b" fails on the space and
		// "a-b" on the hyphen.
		return Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$").matcher(s).matches();
	}

	public static boolean isEmpty(String s) {
		// Whitespace-only strings count as empty, so "  " gives true. trim removes only characters
		// up to U+0020, so a string holding just a full-width space (U+3000) gives false;
		// BCConvert.qj2bj maps that character to a plain space.
		return s == null || s.trim().length() == 0;
	}
}
