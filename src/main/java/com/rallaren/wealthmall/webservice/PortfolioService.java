/*
 * Wraps the server's portfolio methods, covering securities, finance sets and follow actions.
 * Every call forwards the service name, a remote method name and name and value pairs to
 * WebService. Lists come back as JSONArray, single records as JSONObject and actions as a boolean.
 * Two calls prepare arguments first: history profit formats its dates, and finance-set creation
 * joins security codes.
 */
package com.rallaren.wealthmall.webservice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import com.rallaren.wealthmall.entities.Financial;

/**
 * 投资组合、个股与关注服务
 */
public class PortfolioService {

	private static final String S = "PortfolioService";

	public static JSONArray getFinancials(String type) {
		return WebService.array(S, "getFinancials", "type", type);
	}

	public static JSONObject getFinancialDetail(String code, String type) {
		return WebService.object(S, "getFinancialDetail", "code", code, "type", type);
	}

	public static JSONObject getFinancialDetail2(String code) {
		return WebService.object(S, "getFinancialDetail2", "code", code);
	}

	public static JSONArray getFinanceSetList(String type, String sort, String industry, int page) {
		return WebService.array(S, "getFinanceSetList", "type", type, "sort", sort, "industry", industry, "page", page);
	}

	public static JSONArray getAttentionFinanceSetList() {
		return WebService.array(S, "getAttentionFinanceSetList");
	}

	public static JSONArray getCreateFinanceSetList() {
		return WebService.array(S, "getCreateFinanceSetList");
	}

	/**
	 * Same remote method as the overload above, with a creatorId argument added.
	 */
	public static JSONArray getCreateFinanceSetList(String creatorId) {
		return WebService.array(S, "getCreateFinanceSetList", "creatorId", creatorId);
	}

	public static JSONObject getFinanceSetDetail(String fsId) {
		return WebService.object(S, "getFinanceSetDetail", "fsId", fsId);
	}

	public static JSONArray getFinanceSetHistoryProfit(Date begin, Date end, String fsId) {
		// A new formatter is built on each call and uses the device's default time zone, so both
		// ends are sent as year-month-day strings of that local day.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return WebService.array(S, "getFinanceSetHistoryProfit", "begin", format.format(begin), "end", format.format(end), "fsId", fsId);
	}

	/**
	 * Sends only fsId, unlike UserService.isFavorite, which also sends a kind.
	 */
	public static boolean isFavorite(String fsId) {
		return WebService.bool(S, "isFavorite", "fsId", fsId);
	}

	public static boolean createFinanceSet(String name, String description, String type, String arg4, String arg5, ArrayList<Financial> financials) {
		StringBuilder codes = new StringBuilder();
		for (Financial financial : financials) {
			// Joins codes with commas and no trailing separator. Codes A, B and C give "A,B,C"; an
			// empty list gives an empty builder, and a null list throws.
			codes.append(codes.length() > 0 ? "," : "").append(financial.getCode());
		}
		// The StringBuilder itself is passed as the codes value.
		return WebService.bool(S, "createFinanceSet", "name", name, "description", description, "type", type, "arg4", arg4, "arg5", arg5, "codes", codes);
	}

	public static boolean addStock(String fsId, String code) {
		return WebService.bool(S, "addStock", "fsId", fsId, "code", code);
	}

	public static boolean removeStock(String fsId, String code) {
		return WebService.bool(S, "removeStock", "fsId", fsId, "code", code);
	}

	public static boolean doFinanceSetAttention(String fsId) {
		return WebService.bool(S, "doFinanceSetAttention", "fsId", fsId);
	}

	/**
	 * 取消关注：kind 为 "" 时取消关注组合，为 "subscribe" 时取消订阅投顾
	 */
	public static boolean deleteMyFavPortfolio(String targetId, String kind) {
		return WebService.bool(S, "deleteMyFavPortfolio", "targetId", targetId, "kind", kind);
	}

	public static boolean doFinanciaAttention(String targetId) {
		return WebService.bool(S, "doFinanciaAttention", "targetId", targetId);
	}

	public static boolean doNewsAttention(String textId) {
		return WebService.bool(S, "doNewsAttention", "textId", textId);
	}
}
