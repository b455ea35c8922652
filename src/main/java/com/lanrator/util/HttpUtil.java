/*
 * Sends HTTP requests and reads whole responses as UTF-8 text. postForm builds a URL-encoded form
 * body from the map, POSTs it and hands the response stream to read. read buffers the stream to
 * the end and closes it. The connection is disconnected afterwards whether or not the request
 * succeeded.
 */
package com.lanrator.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP请求工具
 */
public class HttpUtil {

	/**
	 * 以UTF-8的application/x-www-form-urlencoded表单POST参数，返回响应正文
	 * 
	 * @param url 地址
	 * @param params 表单参数
	 * @return 响应正文
	 * @throws IOException 网络错误；连接被拒绝时为ConnectException
	 */
	public static String postForm(String url, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			// Keys and values are encoded separately, so an '=' or '&' inside them cannot split a
			// pair; an empty map sends an empty body.
			form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			// Must be set before getOutputStream, which otherwise refuses to open a request body.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			// The body is closed before the response is asked for; getInputStream throws on an
			// error status, skipping read and going straight to the finally.
			out.close();
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 读取输入流的全部内容为UTF-8文本并关闭
	 */
	public static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Only the n bytes actually read are copied, since a read may fill the 4096-byte
			// buffer only partly.
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			return body.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
