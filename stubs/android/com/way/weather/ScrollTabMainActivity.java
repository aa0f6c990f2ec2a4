/*
 * Stand-in for the weather module, which would outgrow its one caller: it shows the "subject"
 * extra that the main screen hands it.
 */
package com.way.weather;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ScrollTabMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("subject"));
		setContentView(text);
	}
}
