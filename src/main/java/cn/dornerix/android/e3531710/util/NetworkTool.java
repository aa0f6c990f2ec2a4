/*
 * HTTP helpers built on HttpURLConnection. getContentStream makes a connection with a 5 s connect
 * timeout and a 10 s read timeout, and the request methods start from it. getContent reads a GET
 * reply whole as UTF-8 text and then disconnects. submitPostData writes a URL-encoded form and
 * hands back the connection for the caller to read and close. getSign makes a lowercase hex MD5 of
 * the member id followed by the data.
 */
package cn.dornerix.android.e3531710.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

/**
 * 网络访问工具
 */
public class NetworkTool {

	/**
	 * GET访问URL, 返回内容字符串
	 */
	public static String getContent(String url) throws Exception {
		HttpURLConnection conn = getContentStream(url);
		try {
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			// Decoding happens only after the whole body is read, so a multi-byte character split
			// across two reads stays intact.
			return bos.toString("utf-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * GET访问URL, 返回已打开的连接
	 */
	public static HttpURLConnection getContentStream(String url) throws Exception {
		// openConnection does not connect yet; the request goes out when the caller first reads or
		// writes.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		return conn;
	}

	/**
	 * POST表单数据, 返回已打开的连接
	 */
	public static HttpURLConnection submitPostData(String url, Map<String, String> params, String encode) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			// Only values are URL-encoded; keys go in as they are, and a null value is sent empty.
			// In map order, {a=null, b="x y"} gives a=&b=x+y.
			body.append(entry.getKey()).append('=').append(URLEncoder.encode(value, encode));
		}
		byte[] data = body.toString().getBytes(encode);
		HttpURLConnection conn = getContentStream(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
		OutputStream os = conn.getOutputStream();
		os.write(data);
		// Closing the output stream completes the body; the reply is read later from the returned
		// connection.
		os.close();
		return conn;
	}

	/**
	 * 签名: 会员ID与数据拼接后的MD5(十六进制小写)
	 */
	public static String getSign(String memberPkId, String data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((memberPkId + data).getBytes("utf-8"));
			StringBuilder sign = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0 to 255 keeps negative bytes from printing as ffffff.., and %02x
				// pads each byte to two digits, giving 32 characters in all.
				sign.append(String.format("%02x", b & 0xff));
			}
			return sign.toString();
		} catch (Exception e) {
			// Any failure gives an empty sign.
			return "";
		}
	}
}
