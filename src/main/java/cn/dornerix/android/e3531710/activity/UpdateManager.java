/*
 * Shows an upgrade dialog, then downloads an APK and starts its installation. Callers fill the
 * fields through the setters first: checkUpdateInfo reads upgradeContents, and UpdateApk reads
 * apkUrl, savePath and saveFileName on a background thread. Once the file is written, a Handler on
 * the main looper posts installApk for it.
 */
package cn.dornerix.android.e3531710.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.dornerix.android.e3531710.R;
import cn.dornerix.android.e3531710.util.NetworkTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 软件更新: 显示升级对话框, 下载APK并启动安装
 */
public class UpdateManager {
	private Context mContext;
	private String version;
	private String apkUrl;
	private String upgradeContents;
	private String savePath;
	private String saveFileName;
	/**
	 * Public so callers can reach the dialog made by checkUpdateInfo; it is null until that method
	 * has run.
	 */
	public PopupDialogUpgrade mPopupDialog;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 显示升级通知对话框
	 */
	public void checkUpdateInfo() {
		mPopupDialog = new PopupDialogUpgrade(mContext, R.style.dialog);
		mPopupDialog.setContent(upgradeContents);
		mPopupDialog.show();
	}

	/**
	 * 后台下载APK到savePath + saveFileName, 完成后启动安装
	 */
	public void UpdateApk() {
		// Bound to the main looper, so the posted installApk call runs on the UI thread, not on
		// the download thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					File dir = new File(savePath);
					dir.mkdirs();
					final File apkFile = new File(dir, saveFileName);
					HttpURLConnection conn = NetworkTool.getContentStream(apkUrl);
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buffer = new byte[4096];
					int len;
					// Copies in 4096-byte chunks until read returns -1 at end of stream; a short
					// read of 1000 bytes writes just those 1000.
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					fos.close();
					is.close();
					conn.disconnect();
					handler.post(new Runnable() {
						public void run() {
							installApk(apkFile);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Uri.fromFile gives a file URI, and this MIME type asks the system for a
		// package-installer view of it.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public void setUpgradeContents(String upgradeContents) {
		this.upgradeContents = upgradeContents;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}
}
