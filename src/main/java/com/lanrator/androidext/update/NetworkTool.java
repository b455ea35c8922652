package com.lanrator.androidext.update;

import com.lanrator.util.HttpUtil;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkTool {

	/**
	 * Returns the body of a GET as UTF-8 text; an error status throws (a missing file gives
	 * FileNotFoundException).
	 */
	public static String getContent(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			return HttpUtil.read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}
}
