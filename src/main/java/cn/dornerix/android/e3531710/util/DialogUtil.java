/*
 * Two stock alert dialogs: a network error notice with only an OK button, and a reload prompt
 * whose buttons recreate or finish the calling screen.
 */
package cn.dornerix.android.e3531710.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.dornerix.android.e3531710.R;

public class DialogUtil {

	/**
	 * 网络错误提示
	 */
	public static void alertNetError(Context context) {
		new AlertDialog.Builder(context).setMessage(R.string.dialog_net_error_msg)
				.setPositiveButton(R.string.btn_ok, null).show();
	}

	/**
	 * 加载失败: 重新加载或退出
	 */
	public static void alertReload(final Context context) {
		// setCancelable(false) leaves the user only the two buttons. The context must be an
		// Activity, because both listeners cast it and a plain Context would throw
		// ClassCastException on the click.
		new AlertDialog.Builder(context).setMessage(R.string.dialog_reload_msg).setCancelable(false)
				.setPositiveButton(R.string.btn_reload, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((Activity) context).recreate();
					}
				}).setNegativeButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((Activity) context).finish();
					}
				}).show();
	}
}
