// Stand-in for the backend's survey (调研) calls of SurveyMasterService: companies and their surveys by
// status, following ("survey") and joining ("join") a survey in the follows table, and the survey files,
// listed only to a user with a paid order of the report module (11, 调研报告); the files themselves are served
// by plain GET from server.files.
package com.rallaren.wealthmall.server;

import org.json.JSONArray;
import org.json.JSONObject;

class ReportApi {

	static final String S = "SurveyMasterService";

	static void register(StandInServer s) {
		s.on(S, "getCompanyList", c -> StandInServer.page(s.table("companies"), 20, c.intParam("page", 1)));
		s.on(S, "getReportList", c -> byStatus(s.table("surveys"), c.param("status")));
		s.on(S, "getSupportedReports", c -> StandInServer.page(mine(s, c, "join"), 20, c.intParam("page", 1)));
		s.on(S, "getFavReports", c -> mine(s, c, "survey"));
		s.on(S, "getCompanyDetail", c -> {
			JSONObject company = s.find("companies", "id", c.param("companyId"));
			if (company == null)
				company = s.find("companies", "code", c.param("companyId"));
			String id = company == null ? "" : company.getString("id");
			return new JSONObject().put("reports", mayRead(s, c) ? s.where("reportfiles", "companyId", id) : new JSONArray())
					.put("surveys", s.where("surveys", "companyId", id));
		});
		s.on(S, "getReports", c -> mayRead(s, c) ? s.where("reportfiles", "surveyId", c.param("surveyId")) : new JSONArray());
		s.on(S, "doReportAttention", c -> mark(s, c, "survey", "attentions", true));
		s.on(S, "doReportSupport", c -> mark(s, c, "join", "joinNumber", true));
		s.on(S, "deleteMyFavSurvey", c -> mark(s, c, "survey", "attentions", false));
	}

	/** The report right is module 11 (调研报告) of a paid order, as queryMyRole answers rights per module. */
	static boolean mayRead(StandInServer s, StandInServer.Call c) throws Exception {
		return MemberApi.contains(MemberApi.rights(s, c.user()), "funcode", "11");
	}

	/** Surveys with that status: "all", a Chinese label, or crowdfund/survey/finish. */
	static JSONArray byStatus(JSONArray surveys, String status) throws Exception {
		String label = status.equals("crowdfund") ? "众筹中" : status.equals("survey") ? "调研中" : status.equals("finish") ? "报告期" : status;
		JSONArray found = new JSONArray();
		for (int i = 0; i < surveys.length(); i++) {
			if (label.equals("all") || surveys.getJSONObject(i).getString("status").equals(label))
				found.put(surveys.getJSONObject(i));
		}
		return found;
	}

	/** The surveys the session user joined or follows, in the order done; [] logged out. */
	static JSONArray mine(StandInServer s, StandInServer.Call c, String kind) throws Exception {
		JSONArray rows = new JSONArray();
		JSONArray ids = c.user() == null ? new JSONArray() : s.followed(c.user().getString("userId"), kind);
		for (int i = 0; i < ids.length(); i++) {
			JSONObject survey = s.find("surveys", "id", ids.getString(i));
			if (survey != null)
				rows.put(survey);
		}
		return byStatus(rows, c.param("status"));
	}

	/** Follows, joins or unfollows a survey, keeping its count in step; false without a session. */
	static boolean mark(StandInServer s, StandInServer.Call c, String kind, String count, boolean on) throws Exception {
		JSONObject survey = s.find("surveys", "id", c.param("surveyId"));
		if (c.user() == null || survey == null)
			return false;
		String userId = c.user().getString("userId");
		if ((s.follow(userId, kind, survey.getString("id")) == null) == on)
			survey.put(count, survey.getInt(count) + (on ? 1 : -1));
		return s.setFollow(userId, kind, survey.getString("id"), on);
	}
}
