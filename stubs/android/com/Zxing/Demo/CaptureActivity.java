/*
 * Stand-in for the camera QR code scanner: there is no camera here, so it only says so.
 */
package com.Zxing.Demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("扫描二维码需要摄像头");
		setContentView(text);
	}
}
