/*
 * Static helpers shared by the app's screens. They start a phone call, the user centre or a share
 * chooser, show alert and completion dialogs, turn server result codes into messages, check mobile
 * numbers, and make auth codes and padded binary strings. The methods are independent, except that
 * showFailInfoDialog goes through showInfoDialog. isFastDoubleClick keeps one timestamp shared by
 * every caller in the process.
 */
package cn.dornerix.android.e3531710.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.os.SystemClock;

import cn.dornerix.android.e3531710.R;
import cn.dornerix.android.e3531710.uc.activity.InfoCompleteDialog;
import cn.dornerix.android.e3531710.uc.activity.UCActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CommonUtil {
	/**
	 * Uptime of the previous isFastDoubleClick call, starting at 0. There is one value for the
	 * whole process, so two calls from any two places count as a pair.
	 */
	private static long lastClickTime;

	/**
	 * 拨打电话, number可为号码或tel:链接
	 */
	public static void Call(Context context, String number) {
		// A value that already carries the scheme is used as given, so "tel:10086" and "10086"
		// both dial tel:10086. ACTION_CALL needs the call permission at run time.
		String uri = number.startsWith("tel:") ? number : "tel:" + number;
		context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(uri)));
	}

	/**
	 * 十进制转二进制, 左补0到4位
	 */
	public static String changeTen2Two(int value) {
		String binary = Integer.toBinaryString(value);
		// Pads only up to four digits and never cuts, so 2 gives 0010 while 18 gives 10010.
		while (binary.length() < 4) {
			binary = "0" + binary;
		}
		return binary;
	}

	/**
	 * 6位随机验证码
	 */
	public static int createAuthCode() {
		// nextInt(900000) yields 0 to 899999, so the result is always 100000 to 999999, six
		// digits.
		return 100000 + new Random().nextInt(900000);
	}

	/**
	 * 进入用户中心
	 */
	public static void goUc(Activity activity) {
		activity.startActivity(new Intent(activity, UCActivity.class));
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * 500毫秒内的再次点击视为双击
	 */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		long interval = time - lastClickTime;
		lastClickTime = time;
		// Each call becomes the new reference, whatever it returns. Calls at 1000 and 1400 give
		// 400, which is true; calls at 1000 and 1600 give false. Three taps 300 ms apart count as
		// two double clicks.
		return interval >= 0 && interval < 500;
	}

	/**
	 * 11位手机号码, 1[3-9]开头
	 */
	public static boolean isMobileNO(String mobile) {
		// matches() covers the whole string: a 1, one digit from 3 to 9, then nine more digits. A
		// prefix, a space or a null input gives false.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * 分享文字: 每个能接收文字的应用一个选项, 微信用bodyWx, 其他用body
	 */
	public static void shareUseFilter(Context context, String subject, String body, String bodyWx) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, subject);
		send.putExtra(Intent.EXTRA_TEXT, body);
		List<Intent> targets = new ArrayList<Intent>();
		// One targeted copy of send for each activity that accepts text/plain, each with its own
		// component.
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(send, 0)) {
			String packageName = info.activityInfo.packageName;
			Intent target = new Intent(send);
			target.setComponent(new ComponentName(packageName, info.activityInfo.name));
			// Only the one package matched here gets bodyWx; every other target keeps body.
			target.putExtra(Intent.EXTRA_TEXT, "com.tencent.mm".equals(packageName) ? bodyWx : body);
			targets.add(target);
		}
		// The chooser needs one main intent, so the first target is taken out of the list to keep
		// it from appearing twice. With no targets the plain send intent is used and the extra
		// array is empty.
		Intent first = targets.isEmpty() ? send : targets.remove(0);
		Intent chooser = Intent.createChooser(first, context.getString(R.string.share_title));
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[targets.size()]));
		context.startActivity(chooser);
	}

	public static void showInfoDialog(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.btn_ok, null).show();
	}

	/**
	 * Returned so the caller can dismiss it later.
	 */
	public static InfoCompleteDialog showCompleteInfoDialog(Context context, String message) {
		InfoCompleteDialog dialog = new InfoCompleteDialog(context, message);
		dialog.show();
		return dialog;
	}

	/**
	 * 按服务器返回码提示失败原因
	 */
	public static void showFailInfoDialog(Context context, int rst) {
		// Only the four codes below show a message; any other code, 0 included, shows nothing.
		switch (rst) {
		// 极度失败
		case -99:
			showInfoDialog(context,
					context.getString(R.string.system_error_msg));
			break;
		// 用户不存在
		case -13:
			showInfoDialog(context,
					context.getString(R.string.user_notexist_msg));
			break;
		// 店铺不存在或关闭
		case -12:
			showInfoDialog(context,
					context.getString(R.string.shop_close_error_msg));
			break;
		// 会员ID出错
		case -11:
			showInfoDialog(context,
					context.getString(R.string.memberpkid_error_msg));
			break;
		default:
			break;
		}
	}
}
