/*
 * Collects a mobile number and requests an auth code for it. The next button is enabled only when
 * CommonUtil.isMobileNO accepts the number and the agreement checkbox is checked. The request runs
 * on a GetAuthCodeThread. Its NetApiThreadListener callbacks touch no views: they store the result
 * code (and the auth code) in fields and post a message to handler, which calls
 * dealGetAuthCodeResult or dealCommitMobileResult. The intent extra "flag" selects the mode: 1
 * hides and pre-checks the agreement, 2 also hides the prompt and goes back to MyAccountActivity
 * on exit. While the progress bar is visible, clicks are ignored.
 */
package cn.dornerix.android.e3531710.uc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dornerix.android.e3531710.R;
import cn.dornerix.android.e3531710.uc.netapi.CommitMobileModifyThread;
import cn.dornerix.android.e3531710.uc.netapi.GetAuthCodeThread;
import cn.dornerix.android.e3531710.uc.netapi.NetApiThread;
import cn.dornerix.android.e3531710.util.CommonUtil;
import cn.dornerix.android.e3531710.util.DialogUtil;
import cn.dornerix.android.e3531710.util.NetUtil;
import cn.dornerix.ebdoor.w.uc.bean.User;

import com.way.app.Application;

public class RegistAActivity extends Activity implements View.OnClickListener,
		NetApiThread.NetApiThreadListener {
	private WebView webView;
	private Button return_regista, regist_next;
	private TextView msg_input_mp, link_rules;
	/**
	 * Result code of the last network call, written by onNetApiSuccess or onNetApiFail just before
	 * posting to handler. It holds 0 on success and the server's returnCode on failure. Both the
	 * auth-code request and the mobile-commit request write to this one field.
	 */
	private int resultGetAuthCode;
	/**
	 * Auth code delivered by the auth-code request; it is forwarded to the next screen as the
	 * "authCode" extra.
	 */
	private int authCode;
	private EditText mobile;
	private CheckBox chk_read_contract;
	private RelativeLayout webViewLayout;
	private ImageView chk_ok;
	private Application mApplication;
	private User mLoginUser;
	private Context context;
	private ProgressBar progressBar;
	/**
	 * Mode read from the "flag" extra; it stays 0 when the intent carries no extras.
	 */
	private int flag = 0;

	private static final int GET_AUTHCODE_START = 0;
	private static final int GET_AUTHCODE_SUCCESS = 1;
	private static final int GET_AUTHCODE_FAIL = 2;
	private static final int COMMIT_MOBILE_SUCCESS = 3;
	private static final int COMMIT_MOBILE_FAIL = 4;

	/**
	 * Created with the no-arg constructor while the activity is being constructed, so it is bound
	 * to the main looper and handleMessage can update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GET_AUTHCODE_START:
				// START only shows the bar; a later success or fail message hides it, and until
				// then onClick refuses every tap.
				if (progressBar.getVisibility() != View.VISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				break;
			case GET_AUTHCODE_SUCCESS:
				dealGetAuthCodeResult(resultGetAuthCode);
				progressBar.setVisibility(View.GONE);
				break;
			case GET_AUTHCODE_FAIL:
				dealGetAuthCodeResult(resultGetAuthCode);
				progressBar.setVisibility(View.GONE);
				break;
			case COMMIT_MOBILE_SUCCESS:
				dealCommitMobileResult(resultGetAuthCode);
				progressBar.setVisibility(View.GONE);
				break;
			case COMMIT_MOBILE_FAIL:
				dealCommitMobileResult(resultGetAuthCode);
				progressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Reset on each resume so a bar left visible from an earlier request does not keep onClick
		// blocked after returning from another screen.
		progressBar.setVisibility(View.GONE);
		webViewLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regista);
		context = this;
		initView();
		initData();
	}

	private void initView() {
		return_regista = (Button) findViewById(R.id.return_regista);
		regist_next = (Button) findViewById(R.id.regist_next);
		mobile = (EditText) findViewById(R.id.mobile);
		chk_read_contract = (CheckBox) findViewById(R.id.chk_read_contract);
		chk_ok = (ImageView) findViewById(R.id.chk_ok);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_rules);
		return_regista.setOnClickListener(this);
		regist_next.setOnClickListener(this);
		// Next is enabled only when this box is checked and chk_ok is visible (a valid number);
		// the text watcher below applies the same rule from the number's side.
		chk_read_contract.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					if (chk_ok.getVisibility() == View.VISIBLE) {
						regist_next.setEnabled(true);
					}
				} else {
					regist_next.setEnabled(false);
				}
			}
		});
		webViewLayout = (RelativeLayout) findViewById(R.id.webview_rules_layout);
		webView = (WebView) findViewById(R.id.webview_rules);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// Shows the progress bar while a page loads and hides it when the page finishes; links
		// load inside this same WebView because shouldOverrideUrlLoading loads them itself and
		// returns true.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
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
				DialogUtil.alertNetError(RegistAActivity.this);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		link_rules = (TextView) findViewById(R.id.link_rules);
		link_rules.setOnClickListener(this);
		mobile.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				// 判断输入的手机号码是否正确，如果手机号码正确，激活注册按钮和checkbox状态
				if (CommonUtil.isMobileNO(s.toString())) {
					chk_ok.setVisibility(View.VISIBLE);
					if (chk_read_contract.isChecked()) {
						regist_next.setEnabled(true);
					}
				} else {
					chk_ok.setVisibility(View.GONE);
					regist_next.setEnabled(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		msg_input_mp = (TextView) findViewById(R.id.msg_input_mp);
	}

	private void initData() {
		mApplication = Application.getInstance();
		mLoginUser = mApplication.getmLoginUser();
		Bundle bun = this.getIntent().getExtras();
		if (bun != null) {
			flag = bun.getInt("flag");
		}
		// 找回密码
		if (flag == 1) {
			chk_read_contract.setVisibility(View.GONE);
			link_rules.setVisibility(View.GONE);
			chk_read_contract.setChecked(true);
			mobile.setHint(R.string.find_pwd_mp_hint);
		}
		// 修改手机号码
		if (flag == 2) {
			msg_input_mp.setVisibility(View.GONE);
			chk_read_contract.setVisibility(View.GONE);
			chk_read_contract.setChecked(true);
			link_rules.setVisibility(View.GONE);
			mobile.setHint(R.string.hint_input_mobil_new);
		}
	}

	public void onClick(View v) {
		// 检查双击
		if (CommonUtil.isFastDoubleClick()) {
			return;
		}
		// A visible bar means a request is in flight; returning here prevents a second thread from
		// starting.
		if (progressBar.getVisibility() == View.VISIBLE) {
			return;
		}
		switch (v.getId()) {
		case R.id.link_rules:
			showRules();
			break;
		case R.id.return_regista:
			// In mode 2, leaving reopens MyAccountActivity before this screen finishes; the back
			// key does the same.
			if (flag == 2) {
				Intent intent = new Intent(this, MyAccountActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.regist_next:
			// The thread receives the mode and the current number; the callbacks below recognise
			// its result by the key "GET_AUTH_CODE_THREAD".
			GetAuthCodeThread getAuthCode = new GetAuthCodeThread();
			getAuthCode.setFlag(flag);
			getAuthCode.setStrMobile(mobile.getText().toString());
			getAuthCode.settListener(this);
			getAuthCode.start();

			break;

		default:
			break;
		}
	}

	/**
	 * Maps the result of a mobile-commit request: listed error codes show a dialog, 0 saves the
	 * number, and any unlisted code does nothing.
	 */
	private void dealCommitMobileResult(int rst) {
		switch (rst) {
		// 修改极度失败
		case -99:
			CommonUtil.showInfoDialog(this,
					getString(R.string.system_error_msg));
			break;
		// 修改失败，提示手机号码已经注册
		case -15:
			CommonUtil.showInfoDialog(this,
					getString(R.string.mobile_registed_error_msg));
			break;
		// 修改失败，用户不存在
		case -13:
			CommonUtil.showInfoDialog(this,
					getString(R.string.user_notexist_msg));
			break;
		// 修改失败，店铺不存在或关闭
		case -12:
			CommonUtil.showInfoDialog(this,
					getString(R.string.shop_close_error_msg));
			break;
		// 修改失败，会员ID出错
		case -11:
			CommonUtil.showInfoDialog(this,
					getString(R.string.memberpkid_error_msg));
			break;
		// 修改成功
		case 0:
			// The number is read from the field when the result arrives and written into the
			// logged-in User held by Application.
			mLoginUser.setMobile(mobile.getText().toString());
			mApplication.setmLoginUser(mLoginUser);
			Intent intent = new Intent(this, MyAccountActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the auth-code result to a dialog or to the next screen; unlisted codes do nothing.
	 */
	private void dealGetAuthCodeResult(int rst) {
		switch (rst) {
		// 极度失败
		case -99:
			CommonUtil.showInfoDialog(this,
					getString(R.string.system_error_msg));
			break;
		// 获取验证码失败(手机号码已经注册)
		case -15:
			// In mode 1 the same -15 shows the unregistered-number message instead and returns
			// before the general message.
			if (flag == 1) {
				CommonUtil.showInfoDialog(this,
						getString(R.string.mobile_unregist_msg));
				return;
			}
			CommonUtil.showInfoDialog(this,
					getString(R.string.mobile_registed_error_msg));
			break;
		// 获取验证码失败(店铺不存在或关闭)
		case -12:
			CommonUtil.showInfoDialog(this,
					getString(R.string.shop_close_error_msg));
			break;
		// 获取验证码失败(会员ID出错)
		case -11:
			CommonUtil.showInfoDialog(this,
					getString(R.string.memberpkid_error_msg));
			break;
		// 获取验证码失败（该号码已注册过短信服务）
		case -2:
			CommonUtil.showInfoDialog(this,
					getString(R.string.mobile_registed_mms_error_msg));
			break;
		// 获取验证码成功
		case 0:
			// Modes 1 and 2 go to RegistCActivity with the mode, code and number; any other mode
			// reaches RegistEActivity below.
			if (flag == 1 || flag == 2) {
				Intent intent = new Intent(RegistAActivity.this,
						RegistCActivity.class);
				intent.putExtra("flag", flag);
				intent.putExtra("authCode", authCode);
				intent.putExtra("mobile", mobile.getText().toString());
				startActivity(intent);
				return;
			}
			if (flag == 2) {
				CommitMobileModifyThread commitMobileModifyThread = new CommitMobileModifyThread();
				commitMobileModifyThread.setmLoginUser(mLoginUser);
				commitMobileModifyThread.setStrMobile(mobile.getText()
						.toString());
				commitMobileModifyThread.settListener(this);
				commitMobileModifyThread.start();
				return;
			}
			Intent intent = new Intent(this, RegistEActivity.class);
			intent.putExtra("flag", flag);
			intent.putExtra("mobile", mobile.getText().toString());
			intent.putExtra("authCode", authCode);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void showRules() {
		// The rules screen opens only when a network connection exists; otherwise a short toast is
		// shown.
		if (NetUtil.isNetworkConnected(this)) {
			Intent intent = new Intent(this, RulesViewActivity.class);
			intent.putExtra("flag", 7);
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.dialog_net_error_msg,
					Toast.LENGTH_SHORT).show();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flag == 2) {
				Intent intent = new Intent(this, MyAccountActivity.class);
				startActivity(intent);
			}
			finish();
		}
		return false;
	}

	@Override
	public void onNetApiStart() {
		// Only posts START, so the progress bar is shown by handler on the main looper.
		handler.sendEmptyMessage(GET_AUTHCODE_START);
	}

	@Override
	public void onNetApiSuccess(String tKey, Object obj) {
		// The code arrives as an Integer in obj and is stored before the message is posted, so
		// handler reads the new value.
		if ("GET_AUTH_CODE_THREAD".equals(tKey)) {
			resultGetAuthCode = 0;
			authCode = (Integer) obj;
			handler.sendEmptyMessage(GET_AUTHCODE_SUCCESS);
		} else if ("COMMIT_MOBILE_MODIFY_THREAD".equals(tKey)) {
			resultGetAuthCode = 0;
			handler.sendEmptyMessage(COMMIT_MOBILE_SUCCESS);
		}
	}

	@Override
	public void onNetApiFail(String tKey, int returnCode) {
		// Failure stores the server's returnCode; the same field serves both keys, and the message
		// type tells handler which mapping to apply.
		if ("GET_AUTH_CODE_THREAD".equals(tKey)) {
			resultGetAuthCode = returnCode;
			handler.sendEmptyMessage(GET_AUTHCODE_FAIL);
		} else if ("COMMIT_MOBILE_MODIFY_THREAD".equals(tKey)) {
			resultGetAuthCode = returnCode;
			handler.sendEmptyMessage(COMMIT_MOBILE_FAIL);
		}
	}

}
