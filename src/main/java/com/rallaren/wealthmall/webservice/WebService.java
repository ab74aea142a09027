/*
 * Sends a call to the server and turns the answer into a value. post builds a UTF-8 form from the
 * login fields and the caller's name/value pairs, posts it to the base address plus service and
 * method, and returns the body as text. bool, object and array wrap post and read that text as a
 * boolean, a JSONObject or a JSONArray. add is the only place fields are encoded and joined, and
 * it drops null values, so a caller who is not logged in sends no userId or loginKey.
 */
package com.rallaren.wealthmall.webservice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import com.rallaren.wealthmall.util.AppContext;

/**
 * 服务端调用：每个调用是对 <website>/<Service>/<method> 的 HTTP POST，
 * 方法的参数以同名表单字段发送（UTF-8 表单编码，null 参数不发送），
 * 已登录时另加 userId 和 loginKey 两个字段（取自 AppContext）。
 * 返回响应正文；调用失败（异常、状态码不是 200、正文无法解析）时返回 null（boolean 为 false）。
 */
class WebService {

	/**
	 * fields alternates names and values: indexes 0, 2, 4 are names cast to String, and 1, 3, 5
	 * are their values. Example: post("S", "m", "code", "600519", "page", 1) sends userId and
	 * loginKey when they are set, then code=600519&page=1. With an odd count, fields[i + 1]
	 * throws, and the catch turns that into null.
	 */
	static String post(String service, String method, Object... fields) {
		try {
			StringBuilder form = new StringBuilder();
			// The login fields go first, so they lead the body whenever their getters return a
			// value.
			add(form, "userId", AppContext.getCurrentUserId());
			add(form, "loginKey", AppContext.getCurrentLoginKey());
			for (int i = 0; i < fields.length; i += 2) {
				add(form, (String) fields[i], fields[i + 1]);
			}
			URL url = new URL(AppContext.getWebSiteBaseAddress() + "/" + service + "/" + method);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Allows up to 10 s to connect and 30 s for each read; a timeout throws and ends in
			// null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, even another 2xx, gives null without reading the body.
			if (conn.getResponseCode() != 200) {
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4 KB chunks and decodes only once the whole body is buffered, so a
			// multibyte character split across two chunks still decodes intact.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	static boolean bool(String service, String method, Object... fields) {
		// Only the exact body "true" counts; "True", "true\n" or a null from a failed call all
		// give false.
		return "true".equals(post(service, method, fields));
	}

	static JSONObject object(String service, String method, Object... fields) {
		try {
			// Whatever the constructor throws on a null or non-object body is caught and returned
			// as null.
			return new JSONObject(post(service, method, fields));
		} catch (Exception e) {
			return null;
		}
	}

	static JSONArray array(String service, String method, Object... fields) {
		try {
			// Works the same way for arrays: a failed call or a body that is not a JSON array
			// gives null.
			return new JSONArray(post(service, method, fields));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Appends name=value, with the value turned to text by String.valueOf and URL-encoded as
	 * UTF-8; the name goes in unencoded. A '&' goes before every pair except the first, judged by
	 * whether the builder is empty. Example: values 1 then "a b" give userId=1&loginKey=a+b.
	 */
	private static void add(StringBuilder form, String name, Object value) throws Exception {
		if (value == null) {
			return;
		}
		if (form.length() > 0) {
			form.append('&');
		}
		form.append(name).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
	}
}
