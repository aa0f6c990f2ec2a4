/*
 * Login screen. The login button is enabled only while both fields hold text, and a click runs a
 * LoginThread with this Activity as its listener. The three NetApiThread callbacks just post
 * messages to the handler. The handler then shows or hides the progress bar, stores the returned
 * User in the Application and opens MyAccountActivity, or shows a failure dialog with the return
 * code. A visible progress bar also acts as a busy flag that blocks further clicks.
 */
package cn.dornerix.android.e3531710.uc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import cn.dornerix.android.e3531710.R;
import cn.dornerix.android.e3531710.uc.netapi.LoginThread;
import cn.dornerix.android.e3531710.uc.netapi.NetApiThread;
import cn.dornerix.android.e3531710.util.CommonUtil;
import cn.dornerix.ebdoor.w.uc.bean.User;

import com.way.app.Application;

public class LoginActivity extends Activity implements View.OnClickListener,
		NetApiThread.NetApiThreadListener {
	private Context context;
	private Application mApplication;
	private ProgressBar progressBar;
	private Button return_login, btn_login, link_regist, link_forget_pwd;
	private EditText user_name, user_pwd;

	private static final int LOGIN_START = 0;
	private static final int LOGIN_SUCCESS = 1;
	private static final int LOGIN_FAIL = 2;

	/**
	 * Created while the Activity is constructed on the UI thread, so handleMessage touches the
	 * views on that thread whichever thread posted the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_START:
				if (progressBar.getVisibility() != View.VISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				break;
			case LOGIN_SUCCESS:
				progressBar.setVisibility(View.GONE);
				// A success that carries no User object is shown as a failure with code -99.
				if (msg.obj == null) {
					CommonUtil.showFailInfoDialog(context, -99);
					break;
				}
				// 登录成功，保存登录用户并进入我的账户
				mApplication.setmLoginUser((User) msg.obj);
				startActivity(new Intent(LoginActivity.this,
						MyAccountActivity.class));
				// Finishing removes the login screen from the back stack, so it is not shown again
				// behind the account screen.
				finish();
				break;
			case LOGIN_FAIL:
				progressBar.setVisibility(View.GONE);
				CommonUtil.showFailInfoDialog(context, msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		context = this;
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears a progress bar left visible on return, which would otherwise block every click.
		progressBar.setVisibility(View.GONE);
	}

	private void initView() {
		return_login = (Button) findViewById(R.id.return_login);
		btn_login = (Button) findViewById(R.id.btn_login);
		link_regist = (Button) findViewById(R.id.link_regist);
		link_forget_pwd = (Button) findViewById(R.id.link_forget_pwd);
		user_name = (EditText) findViewById(R.id.user_name);
		user_pwd = (EditText) findViewById(R.id.user_pwd);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_login);

		btn_login.getPaint().setFakeBoldText(true);
		return_login.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		link_regist.setOnClickListener(this);
		link_forget_pwd.setOnClickListener(this);

		// 用户名和密码都输入后才能登录
		TextWatcher watcher = new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Runs after an edit in either field; login is enabled only when both texts are
			// non-empty, so a typed name with an empty password keeps it disabled.
			public void afterTextChanged(Editable s) {
				if (!"".equals(user_name.getText().toString())
						&& !"".equals(user_pwd.getText().toString())) {
					btn_login.setEnabled(true);
				} else {
					btn_login.setEnabled(false);
				}
			}
		};
		user_name.addTextChangedListener(watcher);
		user_pwd.addTextChangedListener(watcher);
	}

	private void initData() {
		mApplication = Application.getInstance();
		// Starts disabled because the watcher fires only on edits.
		btn_login.setEnabled(false);
	}

	public void onClick(View v) {
		// 检查双击
		if (CommonUtil.isFastDoubleClick()) {
			return;
		}
		// Ignores clicks while a login request is in progress.
		if (progressBar.getVisibility() == View.VISIBLE) {
			return;
		}
		switch (v.getId()) {
		case R.id.return_login:
			finish();
			break;
		case R.id.btn_login:
			LoginThread loginT = new LoginThread();
			loginT.settListener(this);
			// Both texts are passed as typed, without trimming.
			loginT.setUserName(user_name.getText().toString());
			loginT.setUserPWD(user_pwd.getText().toString());
			loginT.start();
			break;
		case R.id.link_regist:
			// 注册
			showRegist(0);
			break;
		case R.id.link_forget_pwd:
			// 找回密码
			showRegist(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Passes flag as an extra: 0 from the register link and 1 from the forgot-password link.
	 */
	private void showRegist(int flag) {
		Intent intent = new Intent(this, RegistAActivity.class);
		intent.putExtra("flag", flag);
		startActivity(intent);
	}

	@Override
	public void onNetApiStart() {
		handler.sendEmptyMessage(LOGIN_START);
	}

	@Override
	public void onNetApiSuccess(String tKey, Object obj) {
		handler.obtainMessage(LOGIN_SUCCESS, obj).sendToTarget();
	}

	@Override
	public void onNetApiFail(String tKey, int returnCode) {
		// The return code travels in arg1; arg2 is unused.
		handler.obtainMessage(LOGIN_FAIL, returnCode, 0).sendToTarget();
	}
}
