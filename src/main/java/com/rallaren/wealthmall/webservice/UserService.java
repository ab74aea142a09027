/*
 * Wraps the server's user, news and membership methods through WebService, passing the service
 * name, a remote method name and name and value pairs. Login and profile updates also write into
 * AppContext. userLogin copies the returned user into its in-memory fields and may save the login
 * id and password to preferences, and updatePersonalInfo refreshes the stored portrait. The other
 * calls hand back the reply as a string, JSONArray, JSONObject or boolean without touching shared
 * state.
 */
package com.rallaren.wealthmall.webservice;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.rallaren.wealthmall.util.AppContext;

/**
 * 用户、资讯、会员相关服务
 */
public class UserService {

	private static final String S = "UserService";

	public static String userLogin(String uid, String pwd) {
		// Delegates with saveLogin true, so a successful login also stores uid and pwd in
		// preferences.
		return userLogin(uid, pwd, true);
	}

	/**
	 * 登录：成功时填写 AppContext 的用户信息并返回 "success"，否则返回服务端的提示（无应答为 null）。
	 * saveLogin 为 true 时把 uid/pwd 记为保存的登录（自动登录用已保存的值登录，传 false）。
	 */
	public static String userLogin(String uid, String pwd, boolean saveLogin) {
		JSONObject result = WebService.object(S, "userLogin", "uid", uid, "pwd", pwd);
		if (result == null) {
			return null;
		}
		// optString gives "" for a missing status, so any reply without status "success" is a
		// failure. {"status":"fail","message":"bad pwd"} returns "bad pwd", and with no message
		// the result is an empty string, which is neither null nor "success".
		if (!"success".equals(result.optString("status"))) {
			return result.optString("message");
		}
		try {
			// getJSONObject and the two getString calls throw when user, userId or loginKey is
			// missing, and the method then returns null. Setters that already ran keep their new
			// values, but the login flag and saved credentials are left as they were.
			JSONObject user = result.getJSONObject("user");
			AppContext.setCurrentUserId(user.getString("userId"));
			AppContext.setCurrentLoginKey(user.getString("loginKey"));
			// Optional fields use optString, so an absent one is stored as an empty string rather
			// than null.
			AppContext.setCurrentUserRole(user.optString("role"));
			AppContext.setCurrentUserNickName(user.optString("nickName"));
			AppContext.setCurrentUserPortrait(user.optString("portrait"));
			AppContext.setCurrentUserCertstatus(user.optString("certStatus"));
			AppContext.setCurrentUserPhoneNo(user.optString("phone"));
			AppContext.setCurrentUserEmail(user.optString("email"));
		} catch (JSONException e) {
			return null;
		}
		// Credentials and the login flag are written only after every user field was read, so a
		// failed parse never marks the user as logged in.
		if (saveLogin) {
			AppContext.setCurrentUserLoginId(uid);
			AppContext.setLastUserPwd(pwd);
		}
		AppContext.setCurrentIsLogin(true);
		return "success";
	}

	public static String sendCheckCode(String phone) {
		return WebService.post(S, "sendCheckCode", "phone", phone);
	}

	public static String userRegistered(String nickName, String phone, String pwd, String checkCode, String checkCodeId, String role) {
		return WebService.post(S, "userRegistered", "nickName", nickName, "phone", phone, "pwd", pwd, "checkCode", checkCode, "checkCodeId", checkCodeId, "role", role);
	}

	public static String userRegisteredByEmail(String email, String nickName, String pwd, String checkCode, String checkCodeId, String role) {
		return WebService.post(S, "userRegisteredByEmail", "email", email, "nickName", nickName, "pwd", pwd, "checkCode", checkCode, "checkCodeId", checkCodeId, "role", role);
	}

	public static boolean changePassword(String oldPwd, String newPwd) {
		return WebService.bool(S, "changePassword", "oldPwd", oldPwd, "newPwd", newPwd);
	}

	/**
	 * 保存个人资料；成功后 AppContext 的头像即为所存的头像（昵称等由调用方更新）
	 */
	public static boolean updatePersonalInfo(String nickName, String phone, String email, String portrait) {
		// The portrait in AppContext changes only when this returns true; on false the old value
		// stays.
		boolean result = WebService.bool(S, "updatePersonalInfo", "nickName", nickName, "phone", phone, "email", email, "portrait", portrait);
		if (result) {
			AppContext.setCurrentUserPortrait(portrait);
		}
		return result;
	}

	public static String uploadPortrait(String base64, String suffix) {
		return WebService.post(S, "uploadPortrait", "base64", base64, "suffix", suffix);
	}

	public static String uploadQCA(String base64, String suffix) {
		return WebService.post(S, "uploadQCA", "base64", base64, "suffix", suffix);
	}

	public static boolean cerificateConsultant(String company, String name, String workResume, String qca, String certNum, String certType, String position, String address, String goodField) {
		return WebService.bool(S, "cerificateConsultant", "company", company, "name", name, "workResume", workResume, "qca", qca, "certNum", certNum, "certType", certType, "position", position, "address", address, "goodField", goodField);
	}

	public static JSONObject getUpgradeInfo() {
		return WebService.object(S, "getUpgradeInfo");
	}

	public static JSONArray queryAddress() {
		return WebService.array(S, "queryAddress");
	}

	public static JSONArray queryCertification() {
		return WebService.array(S, "queryCertification");
	}

	public static JSONArray queryExpertList(String pid) {
		return WebService.array(S, "queryExpertList", "pid", pid);
	}

	public static JSONArray queryModules() {
		return WebService.array(S, "queryModules");
	}

	public static JSONArray queryMyRole() {
		return WebService.array(S, "queryMyRole");
	}

	public static boolean createOrder(int buyTime, ArrayList<JSONObject> modules) {
		// new JSONArray(modules) puts the list's objects into one array sent as the modules value;
		// buyTime goes as an int.
		return WebService.bool(S, "createOrder", "buyTime", buyTime, "modules", new JSONArray(modules));
	}

	public static JSONArray getNewsList(String obType, String scope, String order, int pageSize, int pageIndex) {
		// pageSize and pageIndex are ints here, while getIAUserCommentList, queryUserInfoList and
		// getIAUserByType take them as strings.
		return WebService.array(S, "getNewsList", "obType", obType, "scope", scope, "order", order, "pageSize", pageSize, "pageIndex", pageIndex);
	}

	public static JSONObject getNewsInfo(String newsId) {
		return WebService.object(S, "getNewsInfo", "newsId", newsId);
	}

	public static JSONObject getNewsRecommend(String textId) {
		return WebService.object(S, "getNewsRecommend", "textId", textId);
	}

	public static JSONArray getIAUserCommentList(String type, String parentId, String authorId, String pageIndex, String pageSize) {
		return WebService.array(S, "getIAUserCommentList", "type", type, "parentId", parentId, "authorId", authorId, "pageIndex", pageIndex, "pageSize", pageSize);
	}

	public static JSONArray getUserAttentionList(String ownerId, String kind) {
		return WebService.array(S, "getUserAttentionList", "ownerId", ownerId, "kind", kind);
	}

	public static boolean querySubscribeNum(String ownerId, String kind) {
		return WebService.bool(S, "querySubscribeNum", "ownerId", ownerId, "kind", kind);
	}

	/**
	 * Sends a kind alongside targetId, unlike PortfolioService.isFavorite, which sends only fsId.
	 */
	public static boolean isFavorite(String targetId, String kind) {
		return WebService.bool(S, "isFavorite", "targetId", targetId, "kind", kind);
	}

	public static JSONObject getUserInfo(String targetId) {
		return WebService.object(S, "getUserInfo", "targetId", targetId);
	}

	public static JSONObject queryUserInfo(String targetId) {
		return WebService.object(S, "queryUserInfo", "targetId", targetId);
	}

	public static JSONObject queryUserTotalNum(String targetId) {
		return WebService.object(S, "queryUserTotalNum", "targetId", targetId);
	}

	public static JSONArray queryUserInfoList(String role, String tzldFlag, String categoryId, String arg4, String arg5, String pageIndex, String pageSize) {
		return WebService.array(S, "queryUserInfoList", "role", role, "tzldFlag", tzldFlag, "categoryId", categoryId, "arg4", arg4, "arg5", arg5, "pageIndex", pageIndex, "pageSize", pageSize);
	}

	public static JSONArray getIAUserByType(String role, String pageIndex, String pageSize) {
		return WebService.array(S, "getIAUserByType", "role", role, "pageIndex", pageIndex, "pageSize", pageSize);
	}
}
