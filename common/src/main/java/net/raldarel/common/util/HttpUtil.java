package net.raldarel.common.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Plain HTTP calls for the web services the utilities use. Every call returns null on failure,
 * after logging it.
 */
public class HttpUtil {
	private static Logger log = Logger.getLogger(HttpUtil.class);

	/**
	 * GETs the URL with the parameters URL-encoded in its query and returns the body as text.
	 */
	public static String getWebPage(String url, Map<String, String> parameters) {
		byte[] body = getWebPageBinary(url, parameters);
		return body != null ? new String(body, StandardCharsets.UTF_8) : null;
	}

	/**
	 * GETs the URL with the parameters URL-encoded in its query and returns the body as bytes.
	 */
	public static byte[] getWebPageBinary(String url, Map<String, String> parameters) {
		try {
			String query = getQueryString(parameters);
			HttpURLConnection connection = (HttpURLConnection) new URL(query.length() > 0 ? url + "?" + query : url).openConnection();
			return readResponse(connection);
		} catch (Exception e) {
			log.error(e, e);
			return null;
		}
	}

	/**
	 * POSTs the parameters form-encoded to host[:port]path and returns the body as text. A null
	 * port keeps the host's default.
	 */
	public static String postWebPage(String host, Integer port, String path, Map<String, String> parameters) {
		try {
			URL url = new URL(host + (port != null ? ":" + port : "") + path);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(getQueryString(parameters).getBytes(StandardCharsets.UTF_8));
			out.close();
			return new String(readResponse(connection), StandardCharsets.UTF_8);
		} catch (Exception e) {
			log.error(e, e);
			return null;
		}
	}

	private static String getQueryString(Map<String, String> parameters) throws Exception {
		StringBuilder query = new StringBuilder();
		if (parameters != null) {
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				if (query.length() > 0) {
					query.append("&");
				}
				query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(entry.getValue() != null ? entry.getValue() : "", "UTF-8"));
			}
		}
		return query.toString();
	}

	private static byte[] readResponse(HttpURLConnection connection) throws Exception {
		int status = connection.getResponseCode();
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
		}
		if (status >= 400) {
			log.error("HTTP " + status + " from " + connection.getURL());
			return null;
		}
		return body.toByteArray();
	}
}
