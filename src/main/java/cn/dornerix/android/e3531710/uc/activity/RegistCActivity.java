/*
 * Second step of the flow: it shows the number passed from the previous screen, counts down 180
 * seconds before code resend is allowed, and compares the typed code on the device with the code
 * received. A java.util.Timer decrements m_nTime once a second on its own thread and posts to
 * TimerHandler. TimerHandler formats the remaining time and, once the count drops below zero,
 * cancels the timer and re-enables resend. A code that matches and is at most ten minutes older
 * than authCodeDt either commits the new number (mode 2) or opens RegistEActivity. Resend and
 * commit results come back through the listener callbacks, which store codes and post to handler.
 */
package cn.dornerix.android.e3531710.uc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dornerix.android.e3531710.R;
import cn.dornerix.android.e3531710.uc.netapi.CommitMobileModifyThread;
import cn.dornerix.android.e3531710.uc.netapi.GetAuthCodeThread;
import cn.dornerix.android.e3531710.uc.netapi.NetApiThread;
import cn.dornerix.android.e3531710.util.CommonUtil;
import cn.dornerix.android.e3531710.util.DateHelper;
import cn.dornerix.ebdoor.w.uc.bean.User;

import com.way.app.Application;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RegistCActivity extends Activity implements View.OnClickListener,
		NetApiThread.NetApiThreadListener {
	private TextView mp_mms_get, msg_mms_get;
	public TextView txtMsg30s = null;
	public Timer timer;
	public TimerHandler timerHandler;
	public MyTimerTask task;
	/**
	 * Seconds left before resend is allowed; timeStart resets it to 180.
	 */
	public int m_nTime = 180;
	public Button btnGetMms = null;
	private int flag;
	private EditText auth_code;
	private Button return_registc, regist_next;
	private Context context;

	public TextView mtimeshow = null;
	private String strMobile;
	/**
	 * Time the current code was received; it is set in initData and after each successful resend,
	 * and checkAuthCode measures the ten-minute validity from it.
	 */
	private Date authCodeDt;
	private User mLoginUser;
	private Application mApplication;
	private int authCode;
	private ProgressBar progressBar;
	/**
	 * Kept separate, so a resend result and a commit result do not overwrite each other.
	 */
	private int resultGetAuthCode, resultCommitMobile;

	private static final int GET_AUTHCODE_START = 0;
	private static final int GET_AUTHCODE_SUCCESS = 1;
	private static final int GET_AUTHCODE_FAIL = 2;
	private static final int COMMIT_MOBILE_SUCCESS = 3;
	private static final int COMMIT_MOBILE_FAIL = 4;

	@SuppressLint("HandlerLeak")
	public class TimerHandler extends Handler {
		private RegistCActivity me;

		public TimerHandler(RegistCActivity m) {
			me = m;
		}

		public void handleMessage(Message msg) {
			// The first task run fires at once (179), so the count reaches -1 on the 181st run,
			// 180 seconds after start; that stops the timer and re-enables resend.
			if (me.m_nTime < 0) {
				me.timer.cancel();

				me.btnGetMms.setEnabled(true);
				me.btnGetMms.setText(me.getString(R.string.mms_get_again));

				me.txtMsg30s.setVisibility(View.GONE);

				me.mtimeshow.setText("");
			} else if (me.m_nTime >= 100) {
				me.mtimeshow.setText(me.m_nTime + "'");
			} else if (me.m_nTime >= 10) {
				me.mtimeshow.setText("0" + me.m_nTime + "'");
			} else {
				me.mtimeshow.setText("00" + me.m_nTime + "'");
			}
		}
	}

	private class MyTimerTask extends TimerTask {
		private RegistCActivity me;

		public MyTimerTask(RegistCActivity p) {
			me = p;
		}

		public void run() {
			// The decrement happens on the timer thread; only the display update goes through the
			// handler.
			me.m_nTime--;
			me.timerHandler.sendEmptyMessage(0);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GET_AUTHCODE_START:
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
				dealCommitMobileResult(resultCommitMobile);
				progressBar.setVisibility(View.GONE);
				break;
			case COMMIT_MOBILE_FAIL:
				dealCommitMobileResult(resultCommitMobile);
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
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread when the screen is destroyed, so no further ticks are posted.
		timer.cancel();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registc);
		context = this;
		initView();
		initData();
	}

	private void initData() {
		mApplication = Application.getInstance();
		mLoginUser = mApplication.getmLoginUser();
		Bundle bun = this.getIntent().getExtras();
		if (bun != null) {
			flag = bun.getInt("flag");
			strMobile = bun.getString("mobile");
			authCode = bun.getInt("authCode");
			// The validity window starts when this screen opens with the code, not when the server
			// sent it.
			authCodeDt = new Date();
		}
		mp_mms_get.setText(strMobile);
		// Next stays disabled until the code field has text (see the watcher in initView).
		regist_next.setEnabled(false);
		// 修改手机号码
		if (flag == 2) {
			regist_next.setText(R.string.uc_regist_finish);
			msg_mms_get.setText(R.string.msg_m_pwd_auth_code_sended);
		}
		timeStart();
	}

	private void timeStart() {
		txtMsg30s.setVisibility(View.VISIBLE);
		// 设置获取验证码按钮为不可用
		btnGetMms.setEnabled(false);
		// 设置获取验证码按钮提示
		btnGetMms.setText(R.string.mms_get_hint);
		// time赋初值
		m_nTime = 180;
		// 初始化timerHandler和定时器
		timerHandler = new TimerHandler(this);
		// A daemon timer does not keep the process alive; a new one is made on each start.
		timer = new Timer(true);
		task = new MyTimerTask(this);
		// Resend is enabled only after TimerHandler has cancelled the old timer, so a restart from
		// dealGetAuthCodeResult replaces a timer that has already stopped.
		timer.schedule(task, 0, 1000);
	}

	private void initView() {
		mtimeshow = (TextView) findViewById(R.id.time_show);
		btnGetMms = (Button) findViewById(R.id.btn_get_mms_again);
		txtMsg30s = (TextView) findViewById(R.id.txt_msg_30s);
		return_registc = (Button) findViewById(R.id.return_registc);
		regist_next = (Button) findViewById(R.id.regist_next);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_auth_code);
		mp_mms_get = (TextView) findViewById(R.id.mp_mms_get);
		msg_mms_get = (TextView) findViewById(R.id.msg_mms_get);
		auth_code = (EditText) findViewById(R.id.auth_code);
		btnGetMms.setOnClickListener(this);
		return_registc.setOnClickListener(this);
		regist_next.setOnClickListener(this);
		auth_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text enables next; the numeric comparison happens only in
				// checkAuthCode.
				if (s.toString() == null || "".equals(s.toString())) {
					regist_next.setEnabled(false);
				} else {
					regist_next.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// 检查双击
		if (CommonUtil.isFastDoubleClick()) {
			return;
		}
		if (progressBar.getVisibility() == View.VISIBLE) {
			return;
		}
		switch (v.getId()) {
		case R.id.regist_next:
			checkAuthCode();
			break;
		case R.id.return_registc:
			finish();
			break;
		case R.id.btn_get_mms_again:
			GetAuthCodeThread getAuthCode = new GetAuthCodeThread();
			// Resend always passes 9 as the flag, not this screen's mode; the number is the one
			// received from the first screen.
			getAuthCode.setFlag(9);
			getAuthCode.setStrMobile(strMobile);
			getAuthCode.settListener(this);
			getAuthCode.start();

			break;
		default:
			break;
		}
	}

	private void checkAuthCode() {
		// Parses the typed text as an int and compares it with the received code; no server call
		// is made for this check.
		if (authCode == Integer.parseInt(auth_code.getText().toString())) {
			// 验证码有效期为10分钟
			if ((DateHelper.getMillis(new Date())-DateHelper.getMillis(authCodeDt))>600000L){
				CommonUtil.showInfoDialog(context,getString(R.string.authcode_expired_msg));
			}else {
				// Mode 2 commits the number for the logged-in user; every other mode moves to
				// RegistEActivity with the mode, number and code.
				if (flag ==2){
					CommitMobileModifyThread commitMobileModifyThread = new CommitMobileModifyThread();
					commitMobileModifyThread.setmLoginUser(mLoginUser);
					commitMobileModifyThread.setStrMobile(strMobile);
					commitMobileModifyThread.settListener(this);
					commitMobileModifyThread.start();
				}else{
					Intent intent = new Intent(this, RegistEActivity.class);
					intent.putExtra("flag", flag);
					intent.putExtra("mobile", strMobile);
					intent.putExtra("authCode", authCode);
					startActivity(intent);	
					}

				}
		} else {
			CommonUtil.showInfoDialog(context,
					getString(R.string.authcode_error_msg));
		}

	}

	/**
	 * Same mapping as on the first screen, except that success stores strMobile in the logged-in
	 * User and returns to MyAccountActivity.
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
			mLoginUser.setMobile(strMobile);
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
	 * Handles a resend result: success restarts the 180-second countdown, and unlisted codes,
	 * including -15, show nothing.
	 */
	private void dealGetAuthCodeResult(int rst) {
		switch (rst) {
		// 极度失败
		case -99:
			CommonUtil.showInfoDialog(this,
					getString(R.string.system_error_msg));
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
			timeStart();
			break;
		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public void onNetApiStart() {
		handler.sendEmptyMessage(GET_AUTHCODE_START);

	}

	@Override
	public void onNetApiSuccess(String tKey, Object obj) {
		if ("GET_AUTH_CODE_THREAD".equals(tKey)) {
			resultGetAuthCode = 0;
			// The new code replaces the old one, and authCodeDt is reset so the ten-minute window
			// starts again.
			authCode = (Integer) obj;
			authCodeDt = new Date();
			handler.sendEmptyMessage(GET_AUTHCODE_SUCCESS);
		} else if ("COMMIT_MOBILE_MODIFY_THREAD".equals(tKey)) {
			resultCommitMobile = 0;
			handler.sendEmptyMessage(COMMIT_MOBILE_SUCCESS);
		}
	}

	@Override
	public void onNetApiFail(String tKey, int returnCode) {
		if ("GET_AUTH_CODE_THREAD".equals(tKey)) {
			resultGetAuthCode = returnCode;
			handler.sendEmptyMessage(GET_AUTHCODE_FAIL);
		} else if ("COMMIT_MOBILE_MODIFY_THREAD".equals(tKey)) {
			// Failure stores the server's returnCode in the commit-only field, which handler
			// passes to dealCommitMobileResult.
			resultCommitMobile = returnCode;
			handler.sendEmptyMessage(COMMIT_MOBILE_FAIL);
		}
	}

}
