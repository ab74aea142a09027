/*
 * Sends comments and schedule requests through WebService. Each call names this service and a
 * remote method and passes its arguments as name and value pairs. Posting calls return a bool and
 * list calls return an array.
 */
package com.rallaren.wealthmall.webservice;

import org.json.JSONArray;

/**
 * 评论、投顾观点与在线日程服务
 */
public class IAService {

	private static final String S = "IAService";

	/**
	 * type："zxdp" 资讯评论，"tzzh" 组合评论，"ycdp" 预测评论
	 */
	public static boolean askQuestion(String roomId, String content, String type) {
		return WebService.bool(S, "askQuestion", "roomId", roomId, "content", content, "type", type);
	}

	/**
	 * page is sent as an int; there is no page size argument here.
	 */
	public static JSONArray getRoomChatRecord(String roomId, int page) {
		return WebService.array(S, "getRoomChatRecord", "roomId", roomId, "page", page);
	}

	public static boolean askNewsQuestion(String parentId, String authorId, String content, String type, String title, String newsType) {
		return WebService.bool(S, "askNewsQuestion", "parentId", parentId, "authorId", authorId, "content", content, "type", type, "title", title, "newsType", newsType);
	}

	public static JSONArray getScheduleList() {
		return WebService.array(S, "getScheduleList");
	}

	public static boolean createSchedule(String subject, String maxNum, String startTime, String endTime) {
		return WebService.bool(S, "createSchedule", "subject", subject, "maxNum", maxNum, "startTime", startTime, "endTime", endTime);
	}
}
