/*
 * Collects static helpers for an Android app: null-tolerant text and number formatting that falls
 * back to a dash placeholder, dp/px conversion, date and quarter arithmetic based on the device
 * clock, file and image helpers, and JPush tag registration. The formatting overloads pass a
 * default to a two-argument form, and the year and quarter helpers build on getCurrentYear,
 * getCurrentMONTH and getCurrentQuarter. The JPush part shares one static Handler. setTag posts a
 * tag set to it, and the handler calls JPushInterface. The callbacks post the request to the same
 * handler again after sixty seconds when the result code is 6002 and a connection exists.
 */
package com.rallaren.wealthmall.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class AppUtil {
	/**
	 * Placeholder returned by getFineText, getDecimalText and getDecimalPercentText when the input
	 * is null or its string form is empty.
	 */
	private static String NODATAVALUE = "——";

	/**
	 * 获取格式化后的字符串
	 */
	public static String getFineText(Object text) {
		return getFineText(text, NODATAVALUE);
	}

	/**
	 * 获取格式化后的字符串
	 */
	public static String getFineText(Object text, String noDataText) {
		// The check uses toString, so any object that prints as empty counts as no data, while
		// whitespace-only text is returned unchanged.
		if (text == null || text.toString().equals(""))
			return noDataText;
		else
			return text.toString();
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for non-negative input: 11dp at
		// density 1.5 is 16.5, plus 0.5 gives 17.0, truncated to 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The same rounding in reverse: 31px at density 1.5 is 20.67, plus 0.5 is 21.17, truncated
		// to 21.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 生成GUID(全球唯一标识符)
	 */
	public static String getGUID() {
		String s = UUID.randomUUID().toString();
		// UUID text is 36 characters with hyphens at indices 8, 13, 18 and 23; the substrings skip
		// exactly those, leaving 32 hex digits.
		return s.substring(0, 8) + s.substring(9, 13) + s.substring(14, 18)
				+ s.substring(19, 23) + s.substring(24);
	}

	/**
	 * 检查网络是否已经连接
	 */
	public static boolean getNetworkIsAvailable(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which is reported as
		// unavailable instead of being dereferenced.
		return info != null ? info.isAvailable() : false;
	}

	/**
	 * 获取一个组件的宽度
	 */
	public static int getWidth(View view) {
		// UNSPECIFIED lets the view report the width it wants with no parent limit, so this works
		// before layout but can differ from the width layout finally gives it; it also replaces
		// the view's current measured size.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);

		return view.getMeasuredWidth();

	}

	/**
	 * 获取浮点型的值
	 */
	public static float getFloatValue(Object floatValue) {
		// Null or empty input yields 0, while any other non-numeric text makes the parse throw
		// NumberFormatException.
		if (floatValue == null || floatValue.toString().equals(""))
			return 0;
		else
			return Float.parseFloat(floatValue.toString());
	}

	/**
	 * 获取浮点型的值
	 */
	public static double getDecimalValue(Object decimalValue) {
		if (decimalValue == null || decimalValue.toString().equals(""))
			return 0;
		else
			return Double.parseDouble(decimalValue.toString());
	}

	/**
	 * 获取整型的值
	 */
	public static int getIntValue(Object intValue) {
		// Integer.parseInt rejects a decimal point, so "3.0" throws NumberFormatException instead
		// of giving 3.
		if (intValue == null || intValue.toString().equals(""))
			return 0;
		else
			return Integer.parseInt(intValue.toString());
	}

	/**
	 * 获取带小数点的字符串
	 */
	public static String getDecimalText(Object decimalValue) {
		return getDecimalText(decimalValue, "0.00");
	}

	/**
	 * 获取带小数点的字符串
	 */
	public static String getDecimalText(Object decimalValue,
			String deciamlFormat) {
		String result;
		if (decimalValue == null || decimalValue.toString().equals(""))
			result = NODATAVALUE;
		else {
			// The input is parsed as a double first, so numeric strings are accepted; the pattern
			// sets the digits, e.g. 1234.5 with "0.00" gives "1234.50".
			double value = Double.parseDouble(decimalValue.toString());
			DecimalFormat f = new DecimalFormat(deciamlFormat);
			result = f.format(value);
		}

		return result;
	}

	/**
	 * 获取带小数点的百分比字符串
	 */
	public static String getDecimalPercentText(Object decimalValue) {
		return getDecimalPercentText(decimalValue, 1);
	}

	/**
	 * 获取带小数点的百分比字符串
	 */
	public static String getDecimalPercentText(Object decimalValue,
			double multiplicand) {
		String result;
		if (decimalValue == null || decimalValue.toString().equals(""))
			result = NODATAVALUE;
		else {
			// multiplicand scales the raw value: 0.1234 times 100 is 12.34, shown as "12.34%"; the
			// one-argument overload passes 1 for values already in percent.
			double value = Double.parseDouble(decimalValue.toString()) * multiplicand;
			DecimalFormat f = new DecimalFormat("0.00");
			result = f.format(value) + "%";
		}

		return result;
	}

	/**
	 * 根据字符串返回日期（yyyy-MM-dd）
	 */
	public static Date getDateFromString(String dateString) {
		return getDateFromString(dateString, "yyyy-MM-dd");
	}

	/**
	 * 根据字符串及指定格式返回日期
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date getDateFromString(String dateString, String formatString) {
		Date date = null;
		try {
			SimpleDateFormat format = new SimpleDateFormat(formatString);
			// On a ParseException the date stays null and is returned as null, so callers must
			// check for it.
			date = format.parse(dateString);
		} catch (ParseException e) {

		}

		return date;
	}

	/**
	 * 获取上一周同期日期
	 */
	public static Date getPrevWeekDay() {
		// The calendar starts at the current date and time, so only the date moves and the time of
		// day is kept.
		GregorianCalendar currentDate = new GregorianCalendar();
		currentDate.add(GregorianCalendar.DATE, -7);
		return currentDate.getTime();
	}

	/**
	 * 获取上一月同期日期
	 */
	public static Date getPrevMonthDay() {
		GregorianCalendar currentDate = new GregorianCalendar();
		// add clamps the day when the earlier month is shorter, e.g. March 31 becomes the last day
		// of February.
		currentDate.add(GregorianCalendar.MONTH, -1);
		return currentDate.getTime();
	}

	/**
	 * 获取上一年同期日期
	 */
	public static Date getPrevYearDay() {
		GregorianCalendar currentDate = new GregorianCalendar();
		// A start on February 29 is clamped to February 28 of the previous year.
		currentDate.add(GregorianCalendar.YEAR, -1);
		return currentDate.getTime();
	}

	/**
	 * 获取本周星期一的日期
	 */
	public static Date getFirstDayOfCurrentWeek() {
		int mondayPlus;
		Calendar cd = Calendar.getInstance();
		// 获得今天是一周的第几天，星期日是第一天，星期一是第二天......
		int dayOfWeek = cd.get(GregorianCalendar.DAY_OF_WEEK) - 1; // 因为按中国礼拜一作为第一天所以这里减1
		// After the subtraction, Sunday is 0 and Monday to Saturday are 1 to 6; e.g. Thursday
		// gives 4, so the else branch sets mondayPlus to 1 - 4 = -3.
		if (dayOfWeek == 1) {
			mondayPlus = 0;
		} else if (dayOfWeek == 0) {
			// 星期日属于从上一个星期一开始的一周
			mondayPlus = -6;
		} else {
			mondayPlus = 1 - dayOfWeek;
		}
		// A new calendar at the current instant is shifted, so the Monday returned keeps the
		// current time of day instead of midnight.
		GregorianCalendar currentDate = new GregorianCalendar();
		currentDate.add(GregorianCalendar.DATE, mondayPlus);
		return currentDate.getTime();
	}

	/**
	 * 获取本周星期一的日期
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getFirstDayOfCurrentWeek(String formatString) {
		SimpleDateFormat outputFormat = new SimpleDateFormat(formatString);
		return outputFormat.format(getFirstDayOfCurrentWeek());
	}

	/**
	 * 获取当前的日期
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateFormatString(String formatString) {
		SimpleDateFormat outputFormat = new SimpleDateFormat(formatString);
		Date now = new Date();
		return outputFormat.format(now);
	}

	/**
	 * 获取格式化后的日期
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateFormatString(Date date, String formatString) {
		SimpleDateFormat outputFormat = new SimpleDateFormat(formatString);
		return outputFormat.format(date);
	}

	/**
	 * 获取格式化后的日期 FromDate2String
	 */
	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	public static String getDateFormatString(String dateText,
			String formatString) {
		String result = "";
		if (dateText == null || dateText.equals(""))
			return "";

		try {
			// The input pattern is chosen by separator: text with a hyphen is read as yyyy-MM-dd
			// HH:mm:ss, other text as yyyy/MM/dd HH:mm:ss, and both require a time part.
			SimpleDateFormat sDate = new SimpleDateFormat(dateText
					.contains("-") ? "yyyy-MM-dd HH:mm:ss"
					: "yyyy/MM/dd HH:mm:ss");
			String lowerCaseText = dateText.toLowerCase();
			// Text containing am or pm in any letter case switches to a day/month-name/year
			// pattern with a zone, read in the US locale so that English month names parse.
			if (lowerCaseText.contains("am") || lowerCaseText.contains("pm"))
				sDate = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss Z", Locale.US);

			SimpleDateFormat outputFormat = new SimpleDateFormat(formatString);
			// parse reads from the start and ignores trailing text; on failure the result stays
			// "", so an empty return covers both missing and unreadable input. Example:
			// "2012-03-05 14:20:00" with "yyyyMMdd" gives "20120305".
			Date date = sDate.parse(dateText);
			result = outputFormat.format(date);
		} catch (ParseException exception) {

		}
		return result;
	}

	/**
	 * 获取当年
	 */
	public static int getCurrentYear() {
		long time = System.currentTimeMillis();
		// Calendar.getInstance uses the default time zone, so the year can differ from the UTC
		// year near midnight on New Year.
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(time);
		return mCalendar.get(Calendar.YEAR);
	}

	/**
	 * 获取当月
	 */
	public static int getCurrentMONTH() {
		long time = System.currentTimeMillis();
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(time);
		// Calendar.MONTH counts from zero, so one is added to give 1 for January through 12 for
		// December.
		return mCalendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * 获取当前季度
	 */
	public static int getCurrentQuarter() {
		int month = getCurrentMONTH();
		int quarter = 0;
		// Each quarter spans three months: May (5) lies in 4 to 6 and gives quarter 2.
		if (month >= 1 && month <= 3) {
			quarter = 1;
		} else if (month >= 4 && month <= 6) {
			quarter = 2;
		} else if (month >= 7 && month <= 9) {
			quarter = 3;
		} else if (month >= 10 && month <= 12) {
			quarter = 4;
		}

		return quarter;
	}

	/**
	 * 获取当前年与季度的字符串
	 */
	public static String getCurrentYearQuarterString() {
		// Uses the same yyyyQn form as the labels from getForecastQuarters, e.g. 2012Q1.
		return String.valueOf(getCurrentYear()) + "Q"
				+ String.valueOf(getCurrentQuarter());
	}

	/**
	 * 获取当前年与季度的字符串 格式为2012Q1 -> 20121
	 */
	public static String getCurrentYearQuarterStringWithoutQ() {
		return String.valueOf(getCurrentYear())
				+ String.valueOf(getCurrentQuarter());
	}

	/**
	 * 获取前面第beforeCount个季报到后面第afterCount个季报的字符串（以当前季报为基准）
	 */
	public static String[] getForecastQuarters(int beforeCount, int afterCount,
			boolean hasCurrentQuarter) {
		return getForecastQuarters(getCurrentYear(), getCurrentQuarter(),
				beforeCount, afterCount, hasCurrentQuarter);
	}

	/**
	 * 获取前面第beforeCount个季报到后面第afterCount个季报的字符串（以指定年、季报为基准）
	 */
	public static String[] getForecastQuarters(int year, int quarter,
			int beforeCount, int afterCount, boolean hasCurrentQuarter) {
		String[] result;
		int resultCount;
		// The base quarter takes a slot only when hasCurrentQuarter is true, and the array runs
		// from oldest to newest with no gaps.
		if (hasCurrentQuarter)
			resultCount = beforeCount + 1 + afterCount;
		else
			resultCount = beforeCount + afterCount;

		result = new String[resultCount];
		int newYear;
		int newQuarter;
		int resultIndex = 0;

		// 处理从前面第beforeCount个季报起的季报字符串
		for (int i = beforeCount; i >= 1; i--) {
			newYear = year;
			// Steps back i quarters by borrowing whole years, with branches for offsets up to
			// three years. Example: base 2012Q1 with i = 2 gives 1 - 2 = -1, which falls in the
			// third branch, giving year 2011 and quarter 4 - 1 = 3, so 2011Q3.
			if (quarter - i <= -8) {
				newYear -= 3;
				newQuarter = 12 - Math.abs(quarter - i);
			} else if (quarter - i <= -4) {
				newYear -= 2;
				newQuarter = 8 - Math.abs(quarter - i);
			} else if (quarter - i <= 0) {
				newYear -= 1;
				newQuarter = 4 - Math.abs(quarter - i);
			} else {
				newQuarter = quarter - i;
			}

			result[resultIndex] = String.valueOf(newYear) + "Q"
					+ String.valueOf(newQuarter);
			resultIndex++;
		}

		// 处理当前季报
		if (hasCurrentQuarter) {
			result[resultIndex] = String.valueOf(year) + "Q"
					+ String.valueOf(quarter);
			resultIndex++;
		}

		// 处理向后面第afterCount个季报去的季报字符串
		for (int i = 1; i <= afterCount; i++) {
			newYear = year;
			// Steps forward the same way: base 2012Q3 with i = 2 gives 5, above 4, so year 2013
			// and quarter 5 - 4 = 1.
			if (quarter + i > 12) {
				newYear += 3;
				newQuarter = quarter + i - 12;
			} else if (quarter + i > 8) {
				newYear += 2;
				newQuarter = quarter + i - 8;
			} else if (quarter + i > 4) {
				newYear += 1;
				newQuarter = quarter + i - 4;
			} else {
				newQuarter = quarter + i;
			}

			result[resultIndex] = String.valueOf(newYear) + "Q"
					+ String.valueOf(newQuarter);
			resultIndex++;
		}

		return result;
	}

	/**
	 * 获取前beforeCount年到后afterCount年间的年份
	 */
	public static String[] getForecastYears(int beforeCount, int afterCount,
			boolean hasCurrentYear) {
		return getForecastYears(getCurrentYear(), beforeCount, afterCount,
				hasCurrentYear);
	}

	/**
	 * 获取前beforeCount年到后afterCount年间的年份
	 */
	public static String[] getForecastYears(int year, int beforeCount,
			int afterCount, boolean hasCurrentYear) {
		String[] result;
		int resultCount;
		// The layout matches the quarter version: year 2012 with two years before, one after and
		// no current year gives 2010, 2011, 2013.
		if (hasCurrentYear)
			resultCount = beforeCount + 1 + afterCount;
		else
			resultCount = beforeCount + afterCount;

		result = new String[resultCount];
		int newYear;
		int resultIndex = 0;

		// 处理前面的年份
		for (int i = beforeCount; i >= 1; i--) {
			newYear = year - i;
			result[resultIndex] = String.valueOf(newYear);
			resultIndex++;
		}

		// 处理当年
		if (hasCurrentYear) {
			result[resultIndex] = String.valueOf(year);
			resultIndex++;
		}

		// 处理后面的年份
		for (int i = 1; i <= afterCount; i++) {
			newYear = year + i;
			result[resultIndex] = String.valueOf(newYear);
			resultIndex++;
		}

		return result;
	}

	/**
	 * 输出日志
	 */
	public static void doLog(String log) {
		// AppUtil and AsyncBitmapLoader log through this single debug tag.
		Log.d("ChoicestFinanceLog", log);
	}

	public static void saveTextToSdCard(String text) {
		FileOutputStream outputStream = null;
		OutputStreamWriter writer = null;
		try {
			// The second argument opens the file in append mode, so each call adds its text,
			// written as UTF-8, to the end of debug.txt with no separator between calls.
			outputStream = new FileOutputStream(
					AppContext.getSdcardPath() + "debug.txt", true);

			writer = new OutputStreamWriter(outputStream, "utf-8");
			writer.write(text);
			writer.flush();
		} catch (Exception e) {
		} finally {
			// Write failures are dropped silently; the writer is closed before the stream it
			// wraps.
			try {
				if (writer != null)
					writer.close();
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 设置tag
	 */
	public static void setTag(String tag) {
		if (tag != null) {
			// Hyphens are stripped from the whole string before it is split on commas, so "a-b,c"
			// becomes the tags "ab" and "c".
			tag=tag.replace("-", "");

			String[] sArray = tag.split(",");
			// LinkedHashSet drops duplicate tags and keeps the order in which each was first seen.
			Set<String> tagSet = new LinkedHashSet<String>();
			for (String sTagItem : sArray) {
				// One invalid tag ends the whole call, so no tags are sent to JPush.
				if (!AppContext.isValidTagAndAlias(sTagItem)) {
					doLog("不合法的TAG:" + sTagItem);
					return;
				}
				tagSet.add(sTagItem);
			}

			JPushHandler.sendMessage(JPushHandler.obtainMessage(
					MSG_SET_TAGS, tagSet));
		} else {
			// A null argument still posts a message, carrying an empty set.
			JPushHandler.sendMessage(JPushHandler.obtainMessage(
					MSG_SET_TAGS, new LinkedHashSet<String>()));
		}
	}

	/**
	 * Message codes routed by JPushHandler; the callbacks reuse them when they schedule a repeat
	 * request.
	 */
	private final static int MSG_SET_ALIAS = 1001;
	private final static int MSG_SET_TAGS = 1002;

	/**
	 * The no-argument constructor binds the handler to the Looper of the thread that initializes
	 * AppUtil. That thread must have a Looper, and the JPush calls run on it.
	 */
	private final static Handler JPushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The alias and the tags are set in separate calls, each passing null for the part it
			// does not carry.
			switch (msg.what) {
			case MSG_SET_ALIAS:
				// 调用 JPush 接口来设置别名。
				JPushInterface.setAliasAndTags(AppContext.getContext(),
						(String) msg.obj, null, mAliasCallback);
				break;

			case MSG_SET_TAGS:
				// 调用 JPush 接口来设置标签。
				JPushInterface.setAliasAndTags(AppContext.getContext(), null,
						(Set<String>) msg.obj, mTagsCallback);
				break;

			default:
			}
		}
	};

	/**
	 * On code 6002, and only while AppContext reports a connection, the alias is posted to the
	 * handler again after 60,000 ms; every other nonzero code is only logged.
	 */
	private final static TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				doLog("成功设置TAG/ALIAS");
				break;
			case 6002:
				doLog("设置TAG/ALIAS失败，60秒后重试设置");
				// 延迟 60 秒来调用 Handler 设置别名
				if (AppContext.isConnected(AppContext.getContext()))
					JPushHandler.sendMessageDelayed(
							JPushHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				else
					doLog("无网络连接");
				break;
			default:
				doLog("设置TAG/ALIAS失败，错误码：" + code);
				break;
			}
		}
	};

	/**
	 * Works like mAliasCallback, but on code 6002 it posts the tag set it received again under
	 * MSG_SET_TAGS.
	 */
	private final static TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				doLog("成功设置TAG/ALIAS");
				break;
			case 6002:
				doLog("设置TAG/ALIAS失败，60秒后重试设置");
				// 延迟 60 秒来调用 Handler 设置标签
				if (AppContext.isConnected(AppContext.getContext()))
					JPushHandler.sendMessageDelayed(
							JPushHandler.obtainMessage(MSG_SET_TAGS, tags),
							1000 * 60);
				else
					doLog("无网络连接");
				break;
			default:
				doLog("设置TAG/ALIAS失败，错误码：" + code);
				break;
			}
		}
	};

	/**
	 * 根据Uri获取文件路径
	 */
	public static String getFilePath(Context context, Uri uri) {
		// A content URI is resolved through the resolver's _data column, while a file URI carries
		// its path directly; any other scheme returns null.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { "_data" };
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, projection,
						null, null, null);
				// Any exception, such as a null cursor or a provider without a _data column, is
				// caught, and the method falls through to return null.
				int column_index = cursor.getColumnIndexOrThrow("_data");
				// An empty cursor also leads to null.
				if (cursor.moveToFirst()) {
					return cursor.getString(column_index);
				}
			} catch (Exception e) {
				// Eat it
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * 获取将图片转换为base64编码字符串
	 */
	public static String getBitmapBase64String(Bitmap bitmap) {
		String base64String = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect; a null bitmap or a
			// compression error leaves the result null.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			baos.close();
			byte[] buffer = baos.toByteArray();
			base64String = Base64.encodeBytes(buffer);
		} catch (Exception e) {

		}

		return base64String;
	}

	/**
	 * 获取用于拍照保存的临时图片的Uri
	 */
	@SuppressLint("SdCardPath")
	public static Uri getTempPictureUri() {
		// mkdir creates only one level, so the base directory is made before the temp/ directory
		// inside it.
		File f = new File(AppContext.getSdcardPath());
		if (!f.exists()) {
			f.mkdir();
		}
		f = new File(AppContext.getSdcardPath() + "temp/");
		if (!f.exists()) {
			f.mkdir();
		}

		// Only the Uri is built and photo_temp.jpg is not created here; every call returns the
		// same path, so each use overwrites the previous picture.
		File out = new File(AppContext.getSdcardPath() + "temp/",
				"photo_temp.jpg");
		return Uri.fromFile(out);
	}
}
