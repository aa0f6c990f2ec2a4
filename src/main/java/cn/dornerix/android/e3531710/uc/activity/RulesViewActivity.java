/*
 * Shows one of several info screens in a single layout, chosen by the integer "flag" extra: a
 * welcome image, a fixed help or privacy page, a system-info page built from a key, a page with a
 * URL and title given by the caller, or an app-version check. While a page loads, the web view
 * shows the progress bar, and a visible bar blocks the buttons. For the version check, a worker
 * thread fetches version JSON and posts the result to a handler. The handler compares the server's
 * version code with the installed one and, only when the server's is newer, prepares the update
 * manager and shows the upgrade button.
 */
package cn.dornerix.android.e3531710.uc.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dornerix.android.e3531710.R;
import cn.dornerix.android.e3531710.activity.UpdateManager;
import cn.dornerix.android.e3531710.util.CommonUtil;
import cn.dornerix.android.e3531710.util.Config;
import cn.dornerix.android.e3531710.util.DialogUtil;
import cn.dornerix.android.e3531710.util.NetUtil;
import cn.dornerix.android.e3531710.util.NetworkTool;

import org.json.JSONObject;

public class RulesViewActivity extends Activity implements View.OnClickListener {
	private Context context;
	private WebView webView;
	private ProgressBar progressBar;
	private Button btn_uc;
	private LinearLayout view_version;
	private RelativeLayout view_web;
	private Button return_view_rules;
	private TextView title_veiw_rules;
	private TextView version_code;
	private TextView msg_version;
	private ImageView welcome_image;

	private Button version_upgrade;
	private UpdateManager mUpdateManager;
	/**
	 * Set to -1 after a failed fetch; the handler compares it with the installed version code.
	 */
	private int newVerCode = 0;
	private String newVerName = "";
	private String apkFileUrl = "";

	private static final int UPDATE_CHECK_START = 2;
	private static final int UPDATE_CHECK_SUCCESS = 3;
	private static final int UPDATE_CHECK_FAIL = 4;

	@Override
	protected void onResume() {
		super.onResume();
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rules_view);
		context = this;
		initView();
		initData();
	}

	private void initView() {
		return_view_rules = (Button) findViewById(R.id.return_view_rules);
		title_veiw_rules = (TextView) findViewById(R.id.title_veiw_rules);
		version_code = (TextView) findViewById(R.id.version_code);
		msg_version = (TextView) findViewById(R.id.msg_version);
		welcome_image = (ImageView) findViewById(R.id.welcome_image);
		view_version = (LinearLayout) findViewById(R.id.view_version);
		view_web = (RelativeLayout) findViewById(R.id.view_web);
		btn_uc = (Button) findViewById(R.id.btn_uc);
		version_upgrade = (Button) findViewById(R.id.version_upgrade);
		version_upgrade.getPaint().setFakeBoldText(true);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_rules);
		return_view_rules.setOnClickListener(this);
		btn_uc.setOnClickListener(this);
		version_upgrade.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview_rules);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The spinner shows from page start until onPageFinished hides it, so buttons are
				// ignored while a page loads.
				if (progressBar.getVisibility() != View.VISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				view.loadUrl("");
				// After a failed load, the network error alert is shown.
				DialogUtil.alertNetError(RulesViewActivity.this);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link followed from the page loads inside this web view instead of being
				// handed to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}

	private void initData() {
		int flag = 0;
		String siKey = "";
		String url = "";
		String strTitle = "";
		Bundle bun = RulesViewActivity.this.getIntent().getExtras();
		if (bun != null) {
			flag = bun.getInt("flag");
			if (flag == 3) {
				siKey = bun.getString("key");
			}
			if (flag == 6) {
				url = bun.getString("url");
				strTitle = bun.getString("title");
			}
		}
		// The web view is shown by default; flags 0 and 4 then swap it for the welcome image or
		// the version panel.
		view_web.setVisibility(View.VISIBLE);
		view_version.setVisibility(View.GONE);
		welcome_image.setVisibility(View.GONE);
		switch (flag) {
		case 0:
			view_web.setVisibility(View.GONE);
			welcome_image.setVisibility(View.VISIBLE);
			title_veiw_rules.setText(R.string.title_welcome);
			break;
		case 1:
			url = "http://shop.vendor.example/htm/AppFunction.htm";
			title_veiw_rules.setText(R.string.title_func_introduce);
			break;
		case 2:
			url = "http://shop.vendor.example/htm/AppQuestion.htm";
			title_veiw_rules.setText(R.string.title_basic_question);
			break;
		case 3:
			// The key extra replaces the placeholder in the query; for example, key "n1" ends the
			// query with key=n1.
			url = "http://shop.vendor.example/sysInfo.aspx?key=SYS_INFO_KEY".replace("SYS_INFO_KEY", siKey);
			title_veiw_rules.setText(R.string.title_sys_info);
			break;
		case 4:
			view_web.setVisibility(View.GONE);
			view_version.setVisibility(View.VISIBLE);
			title_veiw_rules.setText(R.string.title_check_update);
			new UpdateThread().start();
			break;
		case 5:
			url = "http://shop.vendor.example/htm/AppPrivacy.htm";
			title_veiw_rules.setText(R.string.msg_link_rules);
			break;
		case 6:
			// Flag 6 takes both the page URL and the title from the extras.
			title_veiw_rules.setText(strTitle);
			break;
		case 7:
			url = "http://shop.vendor.example/htm/AppPrivacy.htm";
			// Same page as flag 5, but the account button is hidden and keeps its space.
			btn_uc.setVisibility(View.INVISIBLE);
			title_veiw_rules.setText(R.string.msg_link_rules);
			break;
		default:
			break;
		}
		// The welcome and update-check screens show no web page
		if (flag != 4
				&& flag != 0) {
			if (NetUtil.isNetworkConnected(RulesViewActivity.this)) {
				webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				webView.loadUrl(url);
			} else {
				Toast.makeText(RulesViewActivity.this,R.string.dialog_net_error_msg,Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs on the worker thread. It reads verCode, verName and apkFilePath from the JSON. Any
	 * exception, such as a network error, bad JSON or a non-numeric verCode, returns false and
	 * resets the version fields.
	 */
	private boolean getServerVerCode() {
		try {
			String verjson = NetworkTool.getContent("http://agent.vendor.example/CurrentVersionByAppCode.do?appCode=1&memberPKID=3531710");
			JSONObject obj = new JSONObject(verjson);
			newVerCode = Integer.parseInt(obj.getString("verCode"));
			newVerName = obj.getString("verName");
			apkFileUrl = obj.getString("apkFilePath");
			return true;
		} catch (Exception e) {
			newVerCode = -1;
			newVerName = "";
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		if (CommonUtil.isFastDoubleClick()) {
			return;
		}
		if (progressBar.getVisibility() == View.VISIBLE) {
			return;
		} else {
			switch (v.getId()) {
			case R.id.version_upgrade:
				// mUpdateManager is set only when the handler finds a newer version, which is also
				// the only case that makes this button visible.
				mUpdateManager.UpdateApk();
				break;
			case R.id.return_view_rules:
				finish();
				break;
			case R.id.btn_uc:
				// Calls CommonUtil.goUc, then closes this screen.
				CommonUtil.goUc(this);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Connectivity is checked inside the thread; with no connection, failure is reported without
	 * contacting the server.
	 */
	public class UpdateThread extends Thread {
		public void run() {
			super.run();
			handler.sendEmptyMessage(UPDATE_CHECK_START);
			if (NetUtil.isNetworkConnected(context)) {
				if (getServerVerCode()) {
					handler.sendEmptyMessage(UPDATE_CHECK_SUCCESS);
				} else {
					handler.sendEmptyMessage(UPDATE_CHECK_FAIL);
				}
			} else {
				handler.sendEmptyMessage(UPDATE_CHECK_FAIL);
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_CHECK_SUCCESS:
				int vercode = Config.getVerCode(context);
				// With a server code of 12 and an installed code of 11, the upgrade button and the
				// new-version text appear; if the server's code is equal or lower, the
				// current-version text is shown with the server's version name.
				if (newVerCode > vercode) {
					mUpdateManager = new UpdateManager(context);
					mUpdateManager.setApkUrl(apkFileUrl);
					mUpdateManager
							.setSavePath(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath() + "/vendor/");
					mUpdateManager.setSaveFileName("com.vendor.android.3531710"
							+ ".apk");
					version_upgrade.setVisibility(View.VISIBLE);
					version_code.setText("V" + newVerName);
					msg_version.setText(R.string.msg_new_version);
				} else {
					version_upgrade.setVisibility(View.GONE);
					version_code.setText("V" + newVerName);
					msg_version.setText(R.string.msg_now_version);
				}
				break;
			case UPDATE_CHECK_FAIL:
				// Fetch, parse and no-connection failures all show the same network error toast.
				Toast.makeText(context, R.string.dialog_net_error_msg, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
