// Stand-in for the backend's member-centre calls: registration by phone (with an SMS check code) or
// e-mail, passwords and personal info, portrait and certificate uploads, adviser certification
// requests, the purchasable modules with orders and the rights of paid orders, the adviser lists and
// categories, and the online schedules. The SMS gateway is a stand-in too: it prints the code to the
// server's output, where sentCode finds it for a test.
package com.rallaren.wealthmall.server;

import java.util.Base64;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberApi {

	static void register(StandInServer s) {
		s.on("UserService", "sendCheckCode", c -> {
			if (c.param("phone").isEmpty())
				throw new StandInServer.Refused("no phone");
			String id = s.newId(), code = String.format("%06d", new Random().nextInt(1000000));
			s.table("checkcodes").put(new JSONObject().put("checkCodeId", id).put("phone", c.param("phone")).put("code", code));
			System.out.println("SMS to " + c.param("phone") + ": 您的数钱验证码是 " + code);
			return id;
		});
		s.on("UserService", "userRegistered", c -> {
			JSONObject sent = s.find("checkcodes", "checkCodeId", c.param("checkCodeId"));
			if (sent != null && !sent.getString("phone").equals(c.param("phone")))
				return "2";
			if (sent == null || !sent.getString("code").equals(c.param("checkCode")))
				return "1";
			String result = addUser(s, c.param("phone"), "", c);
			if (result.equals("success"))
				s.remove("checkcodes", sent);
			return result;
		});
		s.on("UserService", "userRegisteredByEmail", c -> addUser(s, "", c.param("email"), c));

		s.on("UserService", "uploadPortrait", c -> upload(s, c, "portrait"));
		s.on("UserService", "uploadQCA", c -> upload(s, c, "qca"));
		s.on("UserService", "cerificateConsultant", c -> {
			JSONObject user = c.user();
			if (user == null)
				return false;
			JSONObject request = new JSONObject().put("userId", user.getString("userId")).put("status", "WAIT")
					.put("createTime", StandInServer.now());
			for (String key : new String[] { "company", "name", "workResume", "qca", "certNum", "certType", "position", "address", "goodField" })
				request.put(key, c.param(key));
			s.table("certrequests").put(request);
			user.put("certStatus", "WAIT");
			return true;
		});
		s.on("UserService", "changePassword", c -> {
			JSONObject user = c.user();
			if (user == null || !user.getString("pwd").equals(c.param("oldPwd")) || c.param("newPwd").isEmpty())
				return false;
			user.put("pwd", c.param("newPwd"));
			return true;
		});
		s.on("UserService", "updatePersonalInfo", c -> {
			JSONObject user = c.user();
			if (user == null)
				return false;
			user.put("nickName", c.param("nickName")).put("phone", c.param("phone")).put("email", c.param("email"))
					.put("portrait", c.param("portrait"));
			return true;
		});

		s.on("UserService", "queryModules", c -> s.table("modules"));
		s.on("UserService", "queryMyRole", c -> rights(s, c.user()));
		s.on("UserService", "createOrder", c -> {
			JSONArray modules = new JSONArray(c.param("modules").isEmpty() ? "[]" : c.param("modules"));
			if (c.user() == null || modules.length() == 0)
				return false;
			s.table("orders").put(new JSONObject().put("orderId", s.newId()).put("userId", c.user().getString("userId"))
					.put("modules", modules).put("buyTime", c.param("buyTime")).put("createTime", StandInServer.now())
					.put("paid", false));
			return true;
		});

		s.on("UserService", "queryExpertList", c -> {
			JSONArray rows = s.where("expertcategories", "pid", c.param("pid")), found = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject category = rows.getJSONObject(i);
				found.put(new JSONObject().put("userId", category.getString("userId")).put("pid", category.getString("pid"))
						.put("name", category.getString("name")));
			}
			return found;
		});
		s.on("UserService", "queryUserInfoList", c -> {
			JSONObject category = s.find("expertcategories", "userId", c.param("categoryId"));
			JSONArray advisers = s.where("users", "role", c.param("role").toLowerCase()), rows = new JSONArray();
			for (int i = 0; i < advisers.length(); i++) {
				JSONObject adviser = advisers.getJSONObject(i);
				String id = adviser.getString("userId");
				if (!c.param("categoryId").isEmpty() && (category == null || !contains(category.getJSONArray("members"), null, id)))
					continue;
				if (c.param("tzldFlag").equals("1") && !hasPosts(s, id))
					continue;
				boolean subscribed = c.user() != null && s.follow(c.user().getString("userId"), "subscribe", id) != null;
				rows.put(new JSONObject().put("id", id).put("nickname", adviser.optString("nickName")).put("company", adviser.optString("company"))
						.put("urlpic", adviser.optString("portrait").isEmpty() ? "" : "/" + adviser.optString("portrait"))
						.put("favorite", subscribed ? "1" : "0"));
			}
			return StandInServer.page(rows, c.intParam("pageSize", 50), c.intParam("pageIndex", 1));
		});
		s.on("UserService", "getIAUserByType", c -> {
			JSONArray advisers = s.where("users", "role", c.param("role").toLowerCase()), rows = new JSONArray();
			for (int i = 0; i < advisers.length(); i++) {
				JSONObject adviser = advisers.getJSONObject(i);
				rows.put(new JSONObject().put("id", adviser.getString("userId")).put("name", adviser.optString("nickName"))
						.put("nickname", adviser.optString("nickName")).put("urlpic", adviser.optString("portrait")));
			}
			return StandInServer.page(rows, c.intParam("pageSize", 50), c.intParam("pageIndex", 1));
		});

		s.on("IAService", "getScheduleList", c -> {
			JSONArray rows = s.table("schedules"), newest = new JSONArray();
			for (int i = rows.length() - 1; i >= 0; i--)
				newest.put(rows.get(i));
			return newest;
		});
		s.on("IAService", "createSchedule", c -> {
			if (c.user() == null || c.param("subject").trim().isEmpty())
				return false;
			s.table("schedules").put(new JSONObject().put("id", s.newId()).put("subject", c.param("subject"))
					.put("maxNum", c.param("maxNum")).put("startTime", c.param("startTime")).put("endTime", c.param("endTime"))
					.put("userId", c.user().getString("userId")));
			return true;
		});
	}

	/** Registers a user unless it has no phone or e-mail, or the phone, e-mail or nickname is taken; answers the client's codes. */
	private static String addUser(StandInServer s, String phone, String email, StandInServer.Call c) throws Exception {
		if (phone.isEmpty() && email.isEmpty())
			return "0";
		if (!phone.isEmpty() && s.find("users", "phone", phone) != null)
			return "5";
		if (!email.isEmpty() && s.find("users", "email", email) != null)
			return "3";
		if (c.param("nickName").isEmpty() || s.find("users", "nickName", c.param("nickName")) != null)
			return "4";
		s.table("users").put(new JSONObject().put("userId", s.newId()).put("phone", phone).put("email", email)
				.put("pwd", c.param("pwd")).put("role", c.param("role")).put("nickName", c.param("nickName"))
				.put("portrait", "").put("certStatus", ""));
		return "success";
	}

	/** Stores an uploaded image of the session user under server.files; answers its path without the leading "/". */
	private static String upload(StandInServer s, StandInServer.Call c, String kind) throws Exception {
		if (c.user() == null || c.param("base64").isEmpty())
			throw new StandInServer.Refused("no image");
		String path = "upload/" + kind + "/" + c.user().getString("userId") + "-" + s.newId() + c.param("suffix");
		s.files.put("/" + path, Base64.getMimeDecoder().decode(c.param("base64")));
		return path;
	}

	/** Whether rows holds value (as a row's key, or as a row itself when key is null). */
	/** The modules of the user's paid orders, one {"funcode": moduleId} each. */
	static JSONArray rights(StandInServer s, JSONObject user) throws Exception {
		JSONArray rights = new JSONArray();
		JSONArray orders = user == null ? new JSONArray() : s.where("orders", "userId", user.getString("userId"));
		for (int i = 0; i < orders.length(); i++) {
			JSONObject order = orders.getJSONObject(i);
			JSONArray modules = order.get("modules") instanceof JSONArray ? order.getJSONArray("modules")
					: new JSONArray(order.getString("modules"));
			for (int j = 0; order.optBoolean("paid") && j < modules.length(); j++) {
				String funcode = modules.getJSONObject(j).getString("moduleId");
				if (!contains(rights, "funcode", funcode))
					rights.put(new JSONObject().put("funcode", funcode));
			}
		}
		return rights;
	}

	static boolean contains(JSONArray rows, String key, String value) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			if (value.equals(key == null ? rows.getString(i) : rows.getJSONObject(i).getString(key)))
				return true;
		}
		return false;
	}

	private static boolean hasPosts(StandInServer s, String userId) throws Exception {
		JSONArray posts = s.where("posts", "gustId", userId);
		for (int i = 0; i < posts.length(); i++) {
			if (posts.getJSONObject(i).optString("type").equals("lcsgd"))
				return true;
		}
		return false;
	}

	/** The last check code the SMS stand-in sent to phone, or null. */
	public static String sentCode(StandInServer s, String phone) throws Exception {
		String code = null;
		JSONArray sent = s.where("checkcodes", "phone", phone);
		for (int i = 0; i < sent.length(); i++)
			code = sent.getJSONObject(i).getString("code");
		return code;
	}

	/** Marks an order paid, as the payment provider would; only a test calls this. */
	public static void markPaid(StandInServer s, String orderId) throws Exception {
		s.find("orders", "orderId", orderId).put("paid", true);
	}
}
