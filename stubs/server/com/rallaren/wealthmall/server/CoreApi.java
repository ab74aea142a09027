// Stand-in for the backend's core calls: login against the stored users, the version on offer, the
// reference tables the app caches (stocks and funds, industries, addresses, certificates), comments per
// room, and subscribing to advisers and unfollowing.
package com.rallaren.wealthmall.server;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class CoreApi {

	static void register(StandInServer s) {
		s.on("UserService", "userLogin", c -> {
			if (c.param("uid").isEmpty() || c.param("pwd").isEmpty())
				return fail("请输入用户名和密码");
			JSONObject user = s.find("users", "phone", c.param("uid"));
			if (user == null)
				user = s.find("users", "email", c.param("uid"));
			if (user == null || !user.getString("pwd").equals(c.param("pwd")))
				return fail("用户名或密码错误");
			user.put("loginKey", UUID.randomUUID().toString());
			JSONObject session = new JSONObject();
			for (String key : new String[] { "userId", "loginKey", "role", "nickName", "portrait", "certStatus", "phone", "email" })
				session.put(key, user.optString(key));
			return new JSONObject().put("status", "success").put("user", session);
		});
		s.on("UserService", "getUpgradeInfo", c -> s.db.getJSONObject("version"));
		s.on("UserService", "queryAddress", c -> s.table("addresses"));
		s.on("UserService", "queryCertification", c -> s.table("certifications"));
		s.on("PortfolioService", "getFinancials", c -> s.where("financials", "type", c.param("type")));
		s.on("ForecastService", "queryIndustrys", c -> s.table("industries"));

		s.on("IAService", "askQuestion", c -> {
			JSONObject user = c.user();
			if (user == null || c.param("content").trim().isEmpty())
				return false;
			s.table("comments").put(new JSONObject().put("roomId", c.param("roomId")).put("type", c.param("type"))
					.put("userId", user.getString("userId")).put("gustName", user.optString("nickName"))
					.put("question", c.param("content")).put("askTime", StandInServer.now())
					.put("gustImg", user.optString("portrait")).put("adviserImg", user.optString("portrait")));
			return true;
		});
		s.on("IAService", "getRoomChatRecord", c -> {
			JSONArray rows = s.where("comments", "roomId", c.param("roomId")), newest = new JSONArray();
			for (int i = rows.length() - 1; i >= 0; i--)
				newest.put(rows.get(i));
			return StandInServer.page(newest, 20, c.intParam("page", 1));
		});

		registerPosts(s);
		s.on("UserService", "querySubscribeNum", c -> s.followed(c.param("ownerId"), "subscribe").length() < 5);
		s.on("UserService", "isFavorite", c -> c.user() != null
				&& s.follow(c.user().getString("userId"), c.param("kind"), c.param("targetId")) != null);
		s.on("PortfolioService", "doFinanciaAttention", c -> c.user() != null
				&& s.find("users", "userId", c.param("targetId")) != null
				&& s.setFollow(c.user().getString("userId"), "subscribe", c.param("targetId"), true));
		s.on("PortfolioService", "deleteMyFavPortfolio", c -> c.user() != null
				&& s.setFollow(c.user().getString("userId"), c.param("kind").isEmpty() ? "portfolio" : c.param("kind"), c.param("targetId"), false));
		s.on("UserService", "getUserAttentionList", c -> {
			JSONArray ids = s.followed(c.param("ownerId"), c.param("kind")), rows = new JSONArray();
			for (int i = 0; i < ids.length(); i++) {
				JSONObject adviser = s.find("users", "userId", ids.getString(i));
				rows.put(new JSONObject().put("id", adviser.getString("userId")).put("nickname", adviser.optString("nickName"))
						.put("urlpic", adviser.optString("portrait").isEmpty() ? "" : "/" + adviser.optString("portrait")));
			}
			return rows;
		});
	}

	/** Advisers' posts (type "lcsgd") and the comments under them ("gdpl", parentId = the post's meetId). */
	static void registerPosts(StandInServer s) {
		s.on("IAService", "askNewsQuestion", c -> {
			JSONObject user = c.user();
			if (user == null || c.param("content").trim().isEmpty())
				return false;
			s.table("posts").put(new JSONObject().put("meetId", s.newId()).put("parentId", c.param("parentId"))
					.put("type", c.param("type")).put("gustId", user.getString("userId")).put("gustName", user.optString("nickName"))
					.put("gustImg", user.optString("portrait")).put("adviserImg", user.optString("portrait"))
					.put("title", c.param("title")).put("newsType", c.param("newsType")).put("question", c.param("content"))
					.put("askTime", StandInServer.now()));
			return true;
		});
		s.on("UserService", "getIAUserCommentList", c -> {
			JSONArray rows = s.where("posts", "type", c.param("type")), found = new JSONArray();
			for (int i = rows.length() - 1; i >= 0; i--) {
				JSONObject post = rows.getJSONObject(i);
				if (("-1".equals(c.param("parentId")) || post.getString("parentId").equals(c.param("parentId")))
						&& ("-1".equals(c.param("authorId")) || post.getString("gustId").equals(c.param("authorId"))))
					found.put(post.put("creatorImg", post.optString("gustImg"))
							.put("company", s.find("users", "userId", post.getString("gustId")).optString("company")));
			}
			return "-1".equals(c.param("pageIndex")) ? found : StandInServer.page(found, c.intParam("pageSize", 20), c.intParam("pageIndex", 1));
		});
		s.on("UserService", "getUserInfo", c -> {
			JSONObject user = s.find("users", "userId", c.param("targetId"));
			return user == null ? null : new JSONObject().put("name", user.optString("nickName")).put("nickname", user.optString("nickName"))
					.put("company", user.optString("company")).put("workResume", user.optString("workResume"));
		});
		s.on("UserService", "queryUserInfo", c -> {
			JSONObject user = s.find("users", "userId", c.param("targetId"));
			if (user == null)
				return null;
			JSONObject info = new JSONObject().put("urlpic", user.optString("portrait").isEmpty() ? "" : "/" + user.optString("portrait"));
			for (String key : new String[] { "company", "department", "workTime", "certification", "workResume", "position", "address", "goodField" })
				info.put(key, user.optString(key));
			return info;
		});
	}

	static JSONObject fail(String message) throws org.json.JSONException {
		return new JSONObject().put("status", "fail").put("message", message);
	}
}
