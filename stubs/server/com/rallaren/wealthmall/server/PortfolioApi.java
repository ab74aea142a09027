// Stand-in for the backend's portfolio calls: portfolios that users build from stocks and funds, their
// rankings and growth worked out from the stored daily closes (table "prices"), members shown to the
// creator and to holders of a paid order, follows of portfolios, and a stock or fund by its code.
package com.rallaren.wealthmall.server;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PortfolioApi {

	static void register(StandInServer s) throws JSONException {
		shiftSeedDates(s);
		s.on("PortfolioService", "getFinanceSetList", c -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (int i = 0; i < s.table("portfolios").length(); i++) {
				JSONObject p = s.table("portfolios").getJSONObject(i);
				if ((c.param("type").equals("all") || p.optString("type").equals(c.param("type")))
						&& (c.param("industry").equals("all") || p.optString("industry").equals(c.param("industry"))))
					rows.add(row(s, p));
			}
			String sort = c.param("sort");
			String key = sort.equals("day") || sort.equals("month") || sort.equals("year") ? sort + "Return"
					: sort.equals("attention") ? "attention" : sort.equals("time") ? "creatDate" : "returnRate";
			Comparator<JSONObject> order = key.equals("creatDate") ? Comparator.comparing(r -> r.optString(key))
					: Comparator.comparingDouble(r -> r.optDouble(key));
			rows.sort(order.reversed());
			return StandInServer.page(new JSONArray(rows), 10, c.intParam("page", 1));
		});
		s.on("PortfolioService", "getCreateFinanceSetList", c -> {
			String creatorId = c.form.containsKey("creatorId") ? c.param("creatorId")
					: c.user() == null ? null : c.user().getString("userId");
			JSONArray rows = new JSONArray(), mine = s.where("portfolios", "creatorId", String.valueOf(creatorId));
			for (int i = 0; creatorId != null && i < mine.length(); i++)
				rows.put(row(s, mine.getJSONObject(i)));
			return rows;
		});
		s.on("PortfolioService", "getAttentionFinanceSetList", c -> {
			JSONArray rows = new JSONArray(), ids = c.user() == null ? new JSONArray() : s.followed(c.user().getString("userId"), "portfolio");
			for (int i = 0; i < ids.length(); i++) {
				JSONObject p = s.find("portfolios", "id", ids.getString(i));
				if (p != null)
					rows.put(row(s, p));
			}
			return rows;
		});
		s.on("PortfolioService", "getFinanceSetDetail", c -> {
			JSONObject p = s.find("portfolios", "id", c.param("fsId")), user = c.user();
			if (p == null)
				return null;
			JSONObject row = row(s, p), creator = s.find("users", "userId", p.getString("creatorId"));
			JSONObject detail = new JSONObject().put("name", p.getString("name")).put("creator", row.getString("creator"))
					.put("creatorId", p.getString("creatorId")).put("creatDate", p.getString("creatDate"))
					.put("lastUpdateDate", p.getString("lastUpdateDate")).put("industry", p.optString("industry"))
					.put("description", p.optString("description")).put("detail", p.optString("detail"))
					.put("image", creator == null || creator.optString("portrait").isEmpty() ? "" : "/" + creator.optString("portrait"));
			for (String key : new String[] { "dayReturn", "monthReturn", "returnRate" })
				detail.put(key, row.get(key));
			JSONArray list = new JSONArray(), members = p.getJSONArray("members");
			boolean mayView = user != null && (user.getString("userId").equals(p.getString("creatorId")) || s.hasPaidOrder(user));
			Map<String, TreeMap<String, Double>> closes = closes(s);
			for (int i = 0; mayView && i < members.length(); i++) {
				JSONObject m = members.getJSONObject(i);
				TreeMap<String, Double> prices = closes.getOrDefault(m.getString("code"), new TreeMap<String, Double>());
				JSONObject f = s.find("financials", "code", m.getString("code"));
				list.put(new JSONObject().put("code", m.getString("code")).put("name", f == null ? "" : f.optString("name"))
						.put("dayReturn", change(prices, prices.isEmpty() ? "" : prices.lowerKey(prices.lastKey())))
						.put("monthReturn", change(prices, before(prices, ChronoUnit.MONTHS)))
						.put("price", prices.isEmpty() ? 0 : prices.lastEntry().getValue())
						.put("enterTime", m.getString("enterTime")).put("quitTime", m.optString("quitTime"))
						.put("status", m.getString("status")));
			}
			return detail.put("financialList", list);
		});
		s.on("PortfolioService", "getFinanceSetHistoryProfit", c -> {
			JSONObject p = s.find("portfolios", "id", c.param("fsId"));
			JSONArray series = new JSONArray();
			if (p != null)
				for (Map.Entry<String, Double> e : growth(s, p).entrySet())
					if (e.getKey().compareTo(c.param("begin")) >= 0 && e.getKey().compareTo(c.param("end")) <= 0)
						series.put(new JSONObject().put("returnDate", e.getKey()).put("value", Math.round(e.getValue() * 10000) / 10000.0));
			return series;
		});
		s.on("PortfolioService", "isFavorite", c -> c.user() != null
				&& s.follow(c.user().getString("userId"), "portfolio", c.param("fsId")) != null);
		s.on("PortfolioService", "doFinanceSetAttention", c -> c.user() != null
				&& s.find("portfolios", "id", c.param("fsId")) != null
				&& s.setFollow(c.user().getString("userId"), "portfolio", c.param("fsId"), true));
		s.on("PortfolioService", "createFinanceSet", c -> {
			JSONObject user = c.user();
			if (user == null || c.param("codes").isEmpty())
				return false;
			JSONArray members = new JSONArray();
			String industry = null;
			for (String code : c.param("codes").split(",")) {
				JSONObject f = s.find("financials", "code", code);
				if (f == null)
					return false;
				industry = industry == null ? f.optString("industry") : industry;
				members.put(new JSONObject().put("code", code).put("enterTime", StandInServer.now()).put("quitTime", "").put("status", "1"));
			}
			s.table("portfolios").put(new JSONObject().put("id", s.newId()).put("name", c.param("name"))
					.put("description", c.param("description")).put("detail", c.param("arg4")).put("creatorId", user.getString("userId"))
					.put("type", user.optString("role").equalsIgnoreCase("ia") ? "jgzh" : "mjzh").put("industry", industry)
					.put("creatDate", StandInServer.now()).put("lastUpdateDate", StandInServer.now()).put("members", members));
			return true;
		});
		s.on("PortfolioService", "addStock", c -> {
			JSONObject p = own(c), m = p == null ? null : member(p, c.param("code"));
			if (p == null || s.find("financials", "code", c.param("code")) == null || (m != null && m.getString("status").equals("1")))
				return false;
			if (m == null)
				p.getJSONArray("members").put(m = new JSONObject().put("code", c.param("code")));
			m.put("enterTime", StandInServer.now()).put("quitTime", "").put("status", "1");
			p.put("lastUpdateDate", StandInServer.now());
			return true;
		});
		s.on("PortfolioService", "removeStock", c -> {
			JSONObject p = own(c), m = p == null ? null : member(p, c.param("code"));
			if (m == null || !m.getString("status").equals("1"))
				return false;
			m.put("quitTime", StandInServer.now()).put("status", "0");
			p.put("lastUpdateDate", StandInServer.now());
			return true;
		});
		s.on("PortfolioService", "getFinancialDetail", c -> {
			JSONObject f = financial(s, c.param("code"), c.param("type"));
			return f == null ? null : new JSONObject().put("code", f.getString("code")).put("name", f.getString("name"));
		});
	}

	/** Seeded prices are the last few weeks: their dates, and the seeded portfolios', move so the newest is today. */
	static void shiftSeedDates(StandInServer s) throws JSONException {
		JSONArray prices = s.table("prices");
		String newest = "";
		for (int i = 0; i < prices.length(); i++)
			newest = prices.getJSONObject(i).getString("date").compareTo(newest) > 0 ? prices.getJSONObject(i).getString("date") : newest;
		if (newest.isEmpty())
			return;
		long days = ChronoUnit.DAYS.between(LocalDate.parse(newest), LocalDate.now());
		for (int i = 0; i < prices.length(); i++)
			shift(prices.getJSONObject(i), "date", days);
		for (int i = 0; i < s.table("portfolios").length(); i++) {
			JSONObject p = s.table("portfolios").getJSONObject(i);
			shift(p, "creatDate", days);
			shift(p, "lastUpdateDate", days);
			for (int j = 0; j < p.getJSONArray("members").length(); j++) {
				shift(p.getJSONArray("members").getJSONObject(j), "enterTime", days);
				shift(p.getJSONArray("members").getJSONObject(j), "quitTime", days);
			}
		}
	}

	static void shift(JSONObject row, String key, long days) throws JSONException {
		String date = row.optString(key);
		if (date.length() >= 10)
			row.put(key, LocalDate.parse(date.substring(0, 10)).plusDays(days) + date.substring(10));
	}

	/** A list row: who made it, its returns (percent) and followers. */
	static JSONObject row(StandInServer s, JSONObject p) throws JSONException {
		JSONObject creator = s.find("users", "userId", p.getString("creatorId"));
		TreeMap<String, Double> g = growth(s, p);
		int followers = 0;
		for (int i = 0; i < s.table("follows").length(); i++)
			if (s.table("follows").getJSONObject(i).getString("kind").equals("portfolio")
					&& s.table("follows").getJSONObject(i).getString("targetId").equals(p.getString("id")))
				followers++;
		return new JSONObject().put("id", p.getString("id")).put("name", p.getString("name"))
				.put("creatorCompany", creator == null ? "" : creator.optString("company"))
				.put("creator", creator == null ? "" : creator.optString("nickName")).put("creatId", p.getString("creatorId"))
				.put("creatorImg", creator == null ? "" : creator.optString("portrait"))
				.put("returnRate", g.isEmpty() ? 0 : round((g.lastEntry().getValue() - 1) * 100))
				.put("dayReturn", change(g, g.isEmpty() ? "" : g.lowerKey(g.lastKey())))
				.put("weekReturn", change(g, before(g, ChronoUnit.WEEKS))).put("monthReturn", change(g, before(g, ChronoUnit.MONTHS)))
				.put("yearReturn", change(g, before(g, ChronoUnit.YEARS))).put("attention", followers)
				.put("creatDate", p.getString("creatDate"));
	}

	/**
	 * Growth of 1 from the day the portfolio was made: each day moves by the mean of its held members' daily
	 * changes (equal weights). A member counts from the day after it entered up to the day it left.
	 */
	static TreeMap<String, Double> growth(StandInServer s, JSONObject p) throws JSONException {
		Map<String, TreeMap<String, Double>> closes = closes(s);
		TreeMap<String, Double> days = new TreeMap<String, Double>();
		for (TreeMap<String, Double> prices : closes.values())
			for (String day : prices.keySet())
				days.put(day, 1.0);
		JSONArray members = p.getJSONArray("members");
		String start = p.getString("creatDate").substring(0, 10), prev = null;
		double value = 1;
		TreeMap<String, Double> g = new TreeMap<String, Double>();
		for (String day : days.tailMap(start).keySet()) {
			double sum = 0;
			int held = 0;
			for (int i = 0; prev != null && i < members.length(); i++) {
				JSONObject m = members.getJSONObject(i);
				TreeMap<String, Double> prices = closes.get(m.getString("code"));
				String quit = m.optString("quitTime");
				if (prices != null && prices.containsKey(day) && prices.containsKey(prev) && m.getString("enterTime").substring(0, 10).compareTo(day) < 0
						&& (quit.isEmpty() || quit.substring(0, 10).compareTo(day) >= 0)) {
					sum += prices.get(day) / prices.get(prev) - 1;
					held++;
				}
			}
			value *= held == 0 ? 1 : 1 + sum / held;
			g.put(day, value);
			prev = day;
		}
		return g;
	}

	/** Closes by code, by day. */
	static Map<String, TreeMap<String, Double>> closes(StandInServer s) throws JSONException {
		Map<String, TreeMap<String, Double>> closes = new HashMap<String, TreeMap<String, Double>>();
		for (int i = 0; i < s.table("prices").length(); i++) {
			JSONObject price = s.table("prices").getJSONObject(i);
			closes.computeIfAbsent(price.getString("code"), k -> new TreeMap<String, Double>()).put(price.getString("date"), price.getDouble("close"));
		}
		return closes;
	}

	/** The day one unit before the newest. */
	static String before(TreeMap<String, Double> series, ChronoUnit unit) {
		return series.isEmpty() ? "" : LocalDate.parse(series.lastKey()).minus(1, unit).toString();
	}

	/** Percent change from the value on or before day (else the first) to the newest. */
	static double change(TreeMap<String, Double> series, String day) {
		if (series.isEmpty())
			return 0;
		Map.Entry<String, Double> from = day == null ? null : series.floorEntry(day);
		return round((series.lastEntry().getValue() / (from == null ? series.firstEntry() : from).getValue() - 1) * 100);
	}

	static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	static JSONObject financial(StandInServer s, String code, String type) throws JSONException {
		JSONObject f = s.find("financials", "code", code);
		return f != null && f.getString("type").equals(type) ? f : null;
	}

	/** The portfolio fsId when the session user made it. */
	static JSONObject own(StandInServer.Call c) throws JSONException {
		JSONObject p = c.server.find("portfolios", "id", c.param("fsId"));
		return p != null && c.user() != null && c.user().getString("userId").equals(p.getString("creatorId")) ? p : null;
	}

	static JSONObject member(JSONObject p, String code) throws JSONException {
		for (int i = 0; i < p.getJSONArray("members").length(); i++)
			if (p.getJSONArray("members").getJSONObject(i).getString("code").equals(code))
				return p.getJSONArray("members").getJSONObject(i);
		return null;
	}
}
