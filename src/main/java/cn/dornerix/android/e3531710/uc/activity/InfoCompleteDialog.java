/*
 * Builds a dialog whose only content is a TextView with the message in white on dark gray and
 * 40/30 px padding. It has no button of its own, so the caller must dismiss it.
 */
package cn.dornerix.android.e3531710.uc.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import cn.dornerix.android.e3531710.R;

/**
 * 操作完成提示框, 由调用者的定时器关闭
 */
public class InfoCompleteDialog extends Dialog {
	public InfoCompleteDialog(Context context, String message) {
		super(context, R.style.dialog);
		TextView text = new TextView(context);
		text.setText(message);
		text.setTextColor(Color.WHITE);
		text.setBackgroundColor(Color.DKGRAY);
		text.setPadding(40, 30, 40, 30);
		setContentView(text);
	}
}
