/*
 * Sends a multipart/form-data POST with one text part per map entry, then a single file part. It
 * returns the connection with the body already written, so the caller can read the reply.
 */
package cn.dornerix.android.e3531710.util;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * 以multipart/form-data上传图片
 */
public class UploadImage {
	/**
	 * The parts only split correctly if neither the values nor the image bytes contain this
	 * boundary string.
	 */
	private static final String BOUNDARY = "----EbdoorFormBoundary7MA4YWxk";

	public static HttpURLConnection post(String url, Map<String, String> params, String fileField, byte[] data) throws Exception {
		HttpURLConnection conn = NetworkTool.getContentStream(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> entry : params.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
					+ entry.getValue() + "\r\n").getBytes("utf-8"));
		}
		// The part name and the filename both come from fileField, with .png appended to the
		// filename.
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
				+ fileField + ".png\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("utf-8"));
		out.write(data);
		// Two dashes after the last boundary mark the end of the body.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("utf-8"));
		out.close();
		return conn;
	}
}
