/*
 * Fetches one image URL on a background thread and decodes it into a Bitmap. Back on the main
 * thread, it stores the bitmap on the User given at construction. Any failure logs and yields
 * null, which leaves the user's photo unchanged.
 */
package cn.dornerix.android.e3531710.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import cn.dornerix.ebdoor.w.uc.bean.User;

import java.net.HttpURLConnection;

/**
 * 下载用户头像到User
 */
public class DownLoadImage extends AsyncTask<String, Void, Bitmap> {
	private User user;

	public DownLoadImage(User user) {
		this.user = user;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			// Only the first URL passed to execute is used.
			HttpURLConnection conn = NetworkTool.getContentStream(urls[0]);
			Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			user.setPhoto(result);
		}
	}
}
