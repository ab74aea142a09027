/*
 * Wraps the server's survey report methods by forwarding the service name, a remote method name
 * and name and value pairs to WebService. It returns lists, single records or a success flag and
 * keeps no state.
 */
package com.rallaren.wealthmall.webservice;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 调研报告相关服务
 */
public class SurveyMasterService {

	private static final String S = "SurveyMasterService";

	public static JSONArray getCompanyList(int page) {
		return WebService.array(S, "getCompanyList", "page", page);
	}

	public static JSONArray getReportList(String status) {
		return WebService.array(S, "getReportList", "status", status);
	}

	/**
	 * Only the company list and this list take a page number; getReportList and getFavReports send
	 * the status alone.
	 */
	public static JSONArray getSupportedReports(String status, int page) {
		return WebService.array(S, "getSupportedReports", "status", status, "page", page);
	}

	public static JSONArray getFavReports(String status) {
		return WebService.array(S, "getFavReports", "status", status);
	}

	public static JSONObject getCompanyDetail(String companyId) {
		return WebService.object(S, "getCompanyDetail", "companyId", companyId);
	}

	public static JSONArray getReports(String surveyId) {
		return WebService.array(S, "getReports", "surveyId", surveyId);
	}

	/**
	 * The three actions below all key on surveyId alone.
	 */
	public static boolean doReportAttention(String surveyId) {
		return WebService.bool(S, "doReportAttention", "surveyId", surveyId);
	}

	public static boolean doReportSupport(String surveyId) {
		return WebService.bool(S, "doReportSupport", "surveyId", surveyId);
	}

	public static boolean deleteMyFavSurvey(String surveyId) {
		return WebService.bool(S, "deleteMyFavSurvey", "surveyId", surveyId);
	}
}
