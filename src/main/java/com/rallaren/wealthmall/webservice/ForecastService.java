/*
 * Wraps the server's forecast methods. Each static call passes the service name, the remote method
 * name and its arguments as alternating name and value pairs to WebService. It picks array, bool
 * or post by the kind of reply expected. No state is kept, so calls can be made in any order, and
 * none of these methods passes a user id.
 */
package com.rallaren.wealthmall.webservice;

import org.json.JSONArray;

/**
 * 盈利预测相关服务
 */
public class ForecastService {

	private static final String S = "ForecastService";

	/**
	 * who 为 "yjbg"、"tgjz"、"ptjz" 或用户id；from/to 为年份（如 2024）或年加季度（如 20243）
	 */
	public static String getForecastsByUserAndDate(String who, String stockCode, String from, String to) {
		// Returns the reply text unparsed, unlike the list calls, so the caller must parse it.
		return WebService.post(S, "getForecastsByUserAndDate", "who", who, "stockCode", stockCode, "from", from, "to", to);
	}

	public static JSONArray getForecastList(String type, String sort, String industry, String year, String quarter, int page) {
		return WebService.array(S, "getForecastList", "type", type, "sort", sort, "industry", industry, "year", year, "quarter", quarter, "page", page);
	}

	public static JSONArray getComForecastList(String targetId, String type, int pageSize, int page) {
		return WebService.array(S, "getComForecastList", "targetId", targetId, "type", type, "pageSize", pageSize, "page", page);
	}

	public static JSONArray listForecastInfoForPhone(String industry, String sort, String arg3, String arg4, int page) {
		return WebService.array(S, "listForecastInfoForPhone", "industry", industry, "sort", sort, "arg3", arg3, "arg4", arg4, "page", page);
	}

	public static JSONArray getForecastByQuarter(String stockCode, String year, String quarter, String type, int page) {
		return WebService.array(S, "getForecastByQuarter", "stockCode", stockCode, "year", year, "quarter", quarter, "type", type, "page", page);
	}

	/**
	 * Values such as eps and revenue are sent as the strings given, without checking or
	 * formatting.
	 */
	public static boolean forecast(String stockCode, String stockName, String eps, String revenue, String year, String quarter, String reason) {
		return WebService.bool(S, "forecast", "stockCode", stockCode, "stockName", stockName, "eps", eps, "revenue", revenue, "year", year, "quarter", quarter, "reason", reason);
	}

	public static boolean forecastApprove(String analysisId) {
		return WebService.bool(S, "forecastApprove", "analysisId", analysisId);
	}

	public static JSONArray queryIndustrys() {
		return WebService.array(S, "queryIndustrys");
	}
}
