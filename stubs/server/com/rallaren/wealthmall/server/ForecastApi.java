// Stand-in for the backend's forecast calls: the forecast lists (hot stocks, advisers', a user's, the
// same-direction ones, by industry, by stock) from the stored forecasts, the reported and forecast
// figures of a stock as the comma-separated series the screens read, making and approving forecasts,
// an adviser's totals and a stock's quote.
package com.rallaren.wealthmall.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ForecastApi {

	static void register(StandInServer s) throws JSONException {
		// The seed's figures run to 2026 and its forecasts are for 2026 and 2027: moved by whole years so that
		// 2026 is this year.
		int shift = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 2026;
		for (int i = 0; i < s.table("forecasts").length(); i++) {
			JSONObject f = s.table("forecasts").getJSONObject(i);
			f.put("year", String.valueOf(f.getInt("year") + shift));
		}
		for (int i = 0; i < s.table("quarterly").length(); i++) {
			JSONObject q = s.table("quarterly").getJSONObject(i);
			q.put("quarter", String.valueOf(q.getInt("quarter") + shift * 10));
		}
		s.on("ForecastService", "getForecastList", c -> {
			String type = c.param("type");
			// "myyc" is the session user's own
			String who = !type.equals("myyc") ? type : c.user() == null ? "" : c.user().getString("userId");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject f : rows(s.table("forecasts"))) {
				if (inIndustry(s, f.getString("stockCode"), c.param("industry"))
						&& (c.param("year").isEmpty() || c.param("year").equals(f.getString("year")))
						&& (c.param("quarter").isEmpty() || c.param("quarter").equals(f.getString("quarter")))
						&& (type.equals("hotf") || listed(s, who, f.getString("forecaster"))))
					found.add(f);
			}
			return StandInServer.page(sorted(type.equals("hotf") ? hot(found) : out(s, found), c.param("sort")), 10, c.intParam("page", 1));
		});
		s.on("ForecastService", "getComForecastList", c -> StandInServer.page(sorted(out(s, sameForecasts(s, c.param("targetId"))), "date"),
				c.intParam("pageSize", 10), c.intParam("page", 1)));
		s.on("ForecastService", "getForecastByQuarter", c -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject f : rows(s.where("forecasts", "stockCode", c.param("stockCode")))) {
				if (("-1".equals(c.param("year")) || c.param("year").equals(f.getString("year")))
						&& ("-1".equals(c.param("quarter")) || c.param("quarter").equals(f.getString("quarter")))
						&& (c.param("type").equals("all") || listed(s, c.param("type"), f.getString("forecaster"))))
					found.add(f);
			}
			return StandInServer.page(sorted(out(s, found), "date"), 20, c.intParam("page", 1));
		});
		s.on("ForecastService", "listForecastInfoForPhone", c -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject stock : rows(s.where("financials", "type", "stock"))) {
				if (!inIndustry(s, stock.getString("code"), c.param("industry")))
					continue;
				// the forecasts of the quarters not reported yet
				String reported = "0";
				for (JSONObject q : rows(s.where("quarterly", "code", stock.getString("code"))))
					reported = q.getString("quarter").compareTo(reported) > 0 ? q.getString("quarter") : reported;
				List<JSONObject> all = new ArrayList<JSONObject>(), advisers = new ArrayList<JSONObject>();
				String last = "";
				for (JSONObject f : rows(s.where("forecasts", "stockCode", stock.getString("code")))) {
					if ((f.getString("year") + f.getString("quarter")).compareTo(reported) <= 0)
						continue;
					all.add(f);
					if (adviser(s, f.getString("forecaster")))
						advisers.add(f);
					last = f.getString("forecastTime").compareTo(last) > 0 ? f.getString("forecastTime") : last;
				}
				JSONObject fact = find(s.where("quarterly", "code", stock.getString("code")), "quarter", reported);
				Double plat = average(all, "eps"), invest = average(advisers, "eps");
				found.add(new JSONObject().put("stockCode", stock.getString("code")).put("stockName", stock.getString("name"))
						.put("amplitude", plat == null || fact == null || fact.getDouble("eps") == 0 ? ""
								: num((plat - fact.getDouble("eps")) / Math.abs(fact.getDouble("eps")) * 100))
						.put("investForecastAvg", invest == null ? "" : num(invest)).put("platForecastAvg", plat == null ? "" : num(plat))
						.put("forecastNum", all.size()).put("forecastTime", last));
			}
			return StandInServer.page(sorted(found, c.param("sort")), 20, c.intParam("page", 1));
		});
		s.on("ForecastService", "getForecastsByUserAndDate", c -> {
			String who = c.param("who"), code = c.param("stockCode"), from = c.param("from"), to = c.param("to");
			List<String> eps = new ArrayList<String>(), revenue = new ArrayList<String>();
			if (from.length() == 4) {
				// five years from `from`, Q1..Q4 each
				for (int year = Integer.parseInt(from); year < Integer.parseInt(from) + 5; year++)
					for (int q = 1; q <= 4; q++)
						add(eps, revenue, year <= Integer.parseInt(to) ? figures(s, who, code, year + "" + q) : null);
			} else {
				for (int q = Integer.parseInt(from); q <= Integer.parseInt(to); q = q % 10 == 4 ? q + 7 : q + 1)
					add(eps, revenue, figures(s, who, code, String.valueOf(q)));
				if (from.equals(to) && eps.get(0).equals("null"))
					return "";
				// the revenue of the k-th quarter is at k + 9
				while (eps.size() < 9) {
					eps.add("null");
					revenue.add("null");
				}
			}
			eps.addAll(revenue);
			return String.join(",", eps);
		});
		s.on("ForecastService", "forecast", c -> {
			JSONObject user = c.user();
			if (user == null || !numeric(c.param("eps")) || !numeric(c.param("revenue")) || s.find("financials", "code", c.param("stockCode")) == null)
				return false;
			JSONObject f = null;
			for (JSONObject mine : rows(s.where("forecasts", "forecaster", user.getString("userId"))))
				if (mine.getString("stockCode").equals(c.param("stockCode")) && mine.getString("year").equals(c.param("year"))
						&& mine.getString("quarter").equals(c.param("quarter")))
					f = mine;
			if (f == null) {
				f = new JSONObject().put("analysisId", s.newId()).put("forecaster", user.getString("userId")).put("approvedNum", 0);
				s.table("forecasts").put(f);
			}
			f.put("stockCode", c.param("stockCode")).put("stockName", c.param("stockName")).put("year", c.param("year"))
					.put("quarter", c.param("quarter")).put("eps", c.param("eps")).put("price", c.param("revenue"))
					.put("analysis", c.param("reason")).put("forecastTime", StandInServer.now());
			return true;
		});
		s.on("ForecastService", "forecastApprove", c -> {
			JSONObject user = c.user(), f = s.find("forecasts", "analysisId", c.param("analysisId"));
			if (user == null || f == null)
				return false;
			JSONArray approvers = f.has("approvers") ? f.getJSONArray("approvers") : new JSONArray();
			for (int i = 0; i < approvers.length(); i++)
				if (approvers.getString(i).equals(user.getString("userId")))
					return false;
			f.put("approvers", approvers.put(user.getString("userId"))).put("approvedNum", f.optInt("approvedNum") + 1);
			return true;
		});
		s.on("UserService", "queryUserTotalNum", c -> {
			String id = c.param("targetId");
			int fans = 0, approved = 0;
			for (JSONObject f : rows(s.where("follows", "targetId", id)))
				fans += f.getString("kind").equals("subscribe") ? 1 : 0;
			JSONArray own = s.where("forecasts", "forecaster", id);
			for (JSONObject f : rows(own))
				approved += f.optInt("approvedNum");
			return new JSONObject().put("fansNum", fans).put("joinNum", approved).put("attionNum", s.where("follows", "userId", id).length())
					.put("forecastNum", own.length()).put("comForecastNum", sameForecasts(s, id).size());
		});
		s.on("PortfolioService", "getFinancialDetail2", c -> {
			JSONObject q = s.find("quotes", "code", c.param("code"));
			if (q == null)
				return null;
			double pre = q.getDouble("preClose"), close = q.getDouble("close");
			return new JSONObject().put("lastBargain", close).put("stockChange", num(close - pre)).put("changeRate", num((close - pre) / pre * 100))
					.put("todayPrice", q.getDouble("open")).put("yesterPrice", pre).put("lowestBargain", q.getDouble("low"))
					.put("heighestBargain", q.getDouble("high")).put("bargainVolume", q.getLong("volume")).put("bargainSum", q.getLong("amount"))
					.put("amplitude", num((q.getDouble("high") - q.getDouble("low")) / pre * 100));
		});
	}

	static List<JSONObject> rows(JSONArray array) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			rows.add(array.getJSONObject(i));
		return rows;
	}

	static JSONObject find(JSONArray rows, String key, String value) throws JSONException {
		for (JSONObject row : rows(rows))
			if (row.getString(key).equals(value))
				return row;
		return null;
	}

	/** Whether a forecast by forecaster belongs to "tgyc"/"tgjz" (advisers) or to that user. */
	static boolean listed(StandInServer s, String who, String forecaster) throws JSONException {
		return who.startsWith("tg") ? adviser(s, forecaster) : forecaster.equals(who);
	}

	static boolean adviser(StandInServer s, String userId) throws JSONException {
		JSONObject user = s.find("users", "userId", userId);
		return user != null && user.getString("role").equals("ia");
	}

	/** "all" (any case) or empty, the stock's own industry or its parent. */
	static boolean inIndustry(StandInServer s, String code, String industry) throws JSONException {
		if (industry.isEmpty() || industry.equalsIgnoreCase("all"))
			return true;
		JSONObject stock = s.find("financials", "code", code);
		JSONObject own = stock == null ? null : s.find("industries", "id", stock.optString("industry"));
		return own != null && (own.getString("id").equals(industry) || own.getString("pid").equals(industry));
	}

	/** Forecasts by others on the stocks and quarters userId forecast. */
	static List<JSONObject> sameForecasts(StandInServer s, String userId) throws JSONException {
		List<JSONObject> own = rows(s.where("forecasts", "forecaster", userId)), found = new ArrayList<JSONObject>();
		for (JSONObject f : rows(s.table("forecasts")))
			for (JSONObject mine : own)
				if (!f.getString("forecaster").equals(userId) && f.getString("stockCode").equals(mine.getString("stockCode"))
						&& f.getString("year").equals(mine.getString("year")) && f.getString("quarter").equals(mine.getString("quarter"))) {
					found.add(f);
					break;
				}
		return found;
	}

	/** The rows the lists show: the forecast with its forecaster, counts of comments and approvals. */
	static List<JSONObject> out(StandInServer s, List<JSONObject> forecasts) throws JSONException {
		Map<String, Integer> perStock = new HashMap<String, Integer>();
		for (JSONObject f : forecasts)
			perStock.merge(f.getString("stockCode"), 1, Integer::sum);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject f : forecasts) {
			JSONObject by = s.find("users", "userId", f.getString("forecaster"));
			JSONObject row = new JSONObject(f, new String[] { "analysisId", "forecaster", "stockCode", "stockName", "year", "quarter", "eps",
					"price", "analysis", "forecastTime" }).put("approvedNum", f.optInt("approvedNum"));
			row.put("forecasterName", by.optString("nickName")).put("forcecasterCompany", by.optString("company"))
					.put("imgPath", by.optString("portrait").isEmpty() ? "" : "/" + by.optString("portrait"))
					.put("commentNum", s.where("comments", "roomId", f.getString("analysisId")).length())
					.put("forecastNum", perStock.get(f.getString("stockCode")));
			rows.add(row);
		}
		return rows;
	}

	/** One row per stock: the average of its forecasts, the number of them and the latest. */
	static List<JSONObject> hot(List<JSONObject> forecasts) throws JSONException {
		Map<String, List<JSONObject>> perStock = new HashMap<String, List<JSONObject>>();
		for (JSONObject f : forecasts)
			perStock.computeIfAbsent(f.getString("stockCode"), k -> new ArrayList<JSONObject>()).add(f);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (List<JSONObject> fs : perStock.values()) {
			String last = "";
			for (JSONObject f : fs)
				last = f.getString("forecastTime").compareTo(last) > 0 ? f.getString("forecastTime") : last;
			rows.add(new JSONObject(fs.get(0), new String[] { "stockCode", "stockName", "year" }).put("quarter", "").put("forecasterName", "")
					.put("imgPath", "").put("eps", num(average(fs, "eps"))).put("price", num(average(fs, "price")))
					.put("forecastNum", fs.size()).put("forecastTime", last));
		}
		return rows;
	}

	/** "forecastnum"/"forecastNum": most forecast stocks first; otherwise ("date") newest first. */
	static JSONArray sorted(List<JSONObject> rows, String sort) {
		Comparator<JSONObject> newest = Comparator.comparing((JSONObject r) -> r.optString("forecastTime")).reversed();
		rows.sort(sort.equalsIgnoreCase("forecastnum") ? Comparator.comparing((JSONObject r) -> -r.optInt("forecastNum")).thenComparing(newest) : newest);
		return new JSONArray(rows);
	}

	static Double average(List<JSONObject> rows, String key) throws JSONException {
		if (rows.isEmpty())
			return null;
		double sum = 0;
		for (JSONObject row : rows)
			sum += row.getDouble(key);
		return sum / rows.size();
	}

	/** EPS and revenue of one quarter (yyyyQ): reported ("yjbg", revenue NaN when not reported), advisers' or everyone's average, or a user's forecast. */
	static double[] figures(StandInServer s, String who, String code, String quarter) throws JSONException {
		if (who.equals("yjbg")) {
			JSONObject q = find(s.where("quarterly", "code", code), "quarter", quarter);
			return q == null ? null : new double[] { q.getDouble("eps"), q.optDouble("revenue") };
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject f : rows(s.where("forecasts", "stockCode", code)))
			if ((f.getString("year") + f.getString("quarter")).equals(quarter) && (who.equals("ptjz") || listed(s, who, f.getString("forecaster"))))
				found.add(f);
		return found.isEmpty() ? null : new double[] { average(found, "eps"), average(found, "price") };
	}

	static void add(List<String> eps, List<String> revenue, double[] figures) {
		eps.add(figures == null ? "null" : num(figures[0]));
		revenue.add(figures == null || Double.isNaN(figures[1]) ? "null" : num(figures[1]));
	}

	static String num(double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	static boolean numeric(String text) {
		try {
			Double.parseDouble(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
