// Stand-in for the backend's news calls: the news list, the carousel and the activity area paged from the
// stored items, one item, the portfolios, forecasts and surveys related to an item's stock (worked out from
// those tables), and following an item; the items' pictures are served as files.
package com.rallaren.wealthmall.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NewsApi {

	static void register(StandInServer s) throws IOException, JSONException {
		s.on("UserService", "getNewsList", c -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONArray found = s.where("news", "obType", c.param("obType"));
			for (int i = 0; i < found.length(); i++)
				rows.add(item(found.getJSONObject(i)));
			rows.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
			return StandInServer.page(new JSONArray(rows), c.intParam("pageSize", 6), c.intParam("pageIndex", 1));
		});
		s.on("UserService", "getNewsInfo", c -> {
			JSONObject news = s.find("news", "id", c.param("newsId"));
			return news == null ? null : item(news);
		});
		s.on("UserService", "getNewsRecommend", c -> {
			JSONObject news = s.find("news", "textId", c.param("textId"));
			String code = news == null ? "" : news.optString("relate_Stock");
			JSONArray portfolios = new JSONArray(), forecasts = new JSONArray(), surveys = new JSONArray();
			for (int i = 0; i < s.table("portfolios").length() && !code.isEmpty(); i++) {
				JSONObject p = s.table("portfolios").getJSONObject(i);
				if (!holds(p, code))
					continue;
				portfolios.put(PortfolioApi.row(s, p));
			}
			JSONArray rows = s.where("forecasts", "stockCode", code);
			for (int i = rows.length() - 1; i >= 0; i--) {
				JSONObject f = rows.getJSONObject(i);
				forecasts.put(new JSONObject().put("stockCode", code).put("stockName", f.optString("stockName"))
						.put("quarter", f.optString("quarter")).put("eps", f.optDouble("eps", 0)).put("price", f.optDouble("price", 0)));
			}
			JSONObject company = code.isEmpty() ? null : s.find("companies", "code", code);
			if (company != null)
				surveys = s.where("surveys", "companyId", company.getString("id"));
			return new JSONObject().put("portfolios", portfolios).put("forecasts", forecasts).put("surveymasters", surveys);
		});
		s.on("PortfolioService", "doNewsAttention", c -> c.user() != null && s.find("news", "textId", c.param("textId")) != null
				&& s.setFollow(c.user().getString("userId"), "news", c.param("textId"), true));

		for (int i = 0; i < s.table("news").length(); i++) {
			String img = s.table("news").getJSONObject(i).optString("imgurl");
			if (!img.isEmpty())
				s.files.put(img, picture(img.hashCode()));
		}
	}

	/** An item as the app reads it; a summary that is a page of the site is answered as its full address. */
	static JSONObject item(JSONObject news) throws Exception {
		JSONObject item = new JSONObject(news.toString());
		if (item.optString("summary").startsWith("/"))
			item.put("summary", StandInServer.website() + item.getString("summary"));
		return item;
	}

	static boolean holds(JSONObject portfolio, String code) throws JSONException {
		JSONArray members = portfolio.optJSONArray("members");
		for (int i = 0; members != null && i < members.length(); i++) {
			JSONObject m = members.getJSONObject(i);
			if (m.optString("code").equals(code) && m.optString("quitTime").isEmpty())
				return true;
		}
		return false;
	}

	/** A small plain picture whose colour tells the items apart. */
	static byte[] picture(int seed) throws IOException {
		BufferedImage image = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(new Color(Color.HSBtoRGB((seed & 0xff) / 255f, 0.5f, 0.85f)));
		g.fillRect(0, 0, 160, 100);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
