/*
 * Lets the user set a password in one of three modes, chosen by the "flag" extra: new registration
 * (0), forgotten-password reset (1) or password change from the account screen (3). The finish
 * button is enabled only while both password fields hold text. On click it checks the length and
 * that the two fields match, then starts the network thread for the mode, with this activity as
 * its listener. The thread's callbacks store the result in fields and post a message to the
 * handler, which shows the outcome on the main thread and hides the progress bar. On success a
 * dialog is shown and, two seconds later, the login screen opens and this one closes.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dornerix.android.e3531710.R;
import cn.dornerix.android.e3531710.uc.netapi.ModifyMemberForgotPasswordThread;
import cn.dornerix.android.e3531710.uc.netapi.ModifyPasswordThread;
import cn.dornerix.android.e3531710.uc.netapi.NetApiThread;
import cn.dornerix.android.e3531710.uc.netapi.RegisterMemberThread;
import cn.dornerix.android.e3531710.util.CommonUtil;
import cn.dornerix.android.e3531710.util.NetUtil;
import cn.dornerix.ebdoor.w.uc.bean.User;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.way.app.Application;

import java.util.Timer;
import java.util.TimerTask;

public class RegistEActivity extends Activity implements View.OnClickListener,
		NetApiThread.NetApiThreadListener {
	private ProgressBar progressBar;
	private Context context;
	private User mLoginUser;
	private String strMobile;
	// 0: new registration, 1: forgotten password, 3: password change from my account
	private int flag;
	private int authCode;
	private Button return_registe;
	private Button regist_finish;
	private TextView mp_number;
	private TextView title_registe;
	private ImageView chk_ok;
	private EditText user_pwd;
	private EditText user_pwd_again;

	private static final int COMPLETE_REGIST_START = 0;
	private static final int COMPLETE_REGIST_SUCCESS = 1;
	private static final int COMPLETE_REGIST_FAIL = 2;
	/**
	 * Return code of the last network call: 0 on success, otherwise the code passed to
	 * onNetApiFail. It is written on the worker thread before the message is posted, and read by
	 * the handler afterwards.
	 */
	private int resultCompleteRegist;

	private Application mApplication;
	private LocationClient mLocationClient;
	private BDLocationListener mLocationListener;
	/**
	 * Filled only by the location callback and only for a new registration; if no fix arrives
	 * before submit, the registration is sent with an empty nickname.
	 */
	private String cityName = "";
	/**
	 * User name returned by a successful call; it is appended to the registration success text.
	 */
	private String newUserName = "";

	@Override
	protected void onResume() {
		super.onResume();
		// Hides any spinner left visible, because a visible progress bar makes onClick ignore
		// every tap.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the location client is the application's: it must not keep this screen
		mLocationClient.unRegisterLocationListener(mLocationListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registe);
		context = this;
		initView();
		initData();
	}

	private void initData() {
		Bundle bun = this.getIntent().getExtras();
		// Without extras, flag stays 0, so the screen behaves as a new registration with a null
		// mobile number.
		if (bun != null) {
			flag = bun.getInt("flag");
			strMobile = bun.getString("mobile");
			authCode = bun.getInt("authCode");
		}
		mp_number.setText(strMobile);
		regist_finish.setEnabled(false);

		// A password change has no phone number to confirm, so the number and its check mark are
		// hidden and the title changes.
		if (flag == 3) {
			mp_number.setVisibility(View.GONE);
			chk_ok.setVisibility(View.GONE);
			title_registe.setText(R.string.title_renew_pwd);
		}
		mApplication = Application.getInstance();
		mLocationClient = mApplication.getLocationClient();
		// The listener is kept in a field so that onDestroy can unregister this same instance.
		mLocationClient.registerLocationListener(mLocationListener = new BDLocationListener() {

					@Override
					public void onReceivePoi(BDLocation location) {
					}

					@Override
					public void onReceiveLocation(BDLocation location) {
						if (location != null) {
							cityName = location.getCity();
							// Stops the shared client after the first non-null fix, so the city is
							// looked up once.
							mLocationClient.stop();
						}
					}
				});
		// The city is only needed as nickname for a new registration
		if (NetUtil.isNetworkConnected(context)) {
			if (flag == 0) {
				mLocationClient.start();
				mLocationClient.requestLocation();
			}
		}
	}

	private void initView() {
		return_registe = (Button) findViewById(R.id.return_registe);
		regist_finish = (Button) findViewById(R.id.regist_finish);
		mp_number = (TextView) findViewById(R.id.mp_number);
		title_registe = (TextView) findViewById(R.id.title_registe);
		chk_ok = (ImageView) findViewById(R.id.chk_ok);
		user_pwd = (EditText) findViewById(R.id.user_pwd);
		user_pwd_again = (EditText) findViewById(R.id.user_pwd_again);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_complete);

		return_registe.getPaint().setFakeBoldText(true);
		regist_finish.getPaint().setFakeBoldText(true);
		return_registe.setOnClickListener(this);
		regist_finish.setOnClickListener(this);

		user_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enables the finish button only when both fields are non-empty; the second
				// watcher mirrors this check, so typing in either field rechecks both.
				if (s.toString() != null
						&& !"".equals(s.toString())
						&& user_pwd_again.getText().toString() != null
						&& !"".equals(user_pwd_again.getText().toString())) {
					regist_finish.setEnabled(true);
				} else {
					regist_finish.setEnabled(false);
				}
			}
		});

		user_pwd_again.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString() != null
						&& !"".equals(s.toString())
						&& user_pwd.getText().toString() != null
						&& !"".equals(user_pwd.getText().toString())) {
					regist_finish.setEnabled(true);
				} else {
					regist_finish.setEnabled(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Drops taps that come too fast and taps made while a request is running (progress bar
		// visible), so a request is not sent twice.
		if (CommonUtil.isFastDoubleClick()) {
			return;
		}
		if (progressBar.getVisibility() == View.VISIBLE) {
			return;
		} else {
			switch (v.getId()) {
			case R.id.return_registe:
				// Routes back by mode: the login screen for registration and reset, the account
				// screen for a password change; any other flag just finishes.
				if (flag == 0
						|| flag == 1) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				} else if (flag == 3) {
					Intent intent = new Intent(this, MyAccountActivity.class);
					startActivity(intent);
				}
				finish();
				break;
			case R.id.regist_finish:
				// Length is checked before equality: "abc12" (5 characters) fails here even if the
				// repeat matches; only matching passwords of 6 or more characters reach the
				// network.
				if (user_pwd.getText().toString().length() < 6) {
					CommonUtil.showInfoDialog(context,
							getString(R.string.pwd_length_check_msg));
					return;
				}
				if (!user_pwd.getText().toString().equals(user_pwd_again.getText().toString())) {
					CommonUtil.showInfoDialog(context,
							getString(R.string.pwd_inequal_msg));
					return;
				}
				// Every thread reports through onNetApiStart, onNetApiSuccess and onNetApiFail on
				// this activity; a flag other than 0, 1 or 3 sends nothing.
				switch (flag) {
				case 0:
					RegisterMemberThread registT = new RegisterMemberThread();
					registT.settListener(this);
					registT.setUserPwd(user_pwd.getText().toString());
					registT.setStrMobile(strMobile);
					registT.setNickName(cityName);
					registT.start();
					break;
				case 1:
					ModifyMemberForgotPasswordThread forgotPwdT = new ModifyMemberForgotPasswordThread();
					forgotPwdT.settListener(this);
					forgotPwdT.setUserPwd(user_pwd.getText().toString());
					forgotPwdT.setStrMobile(strMobile);
					forgotPwdT.start();
					break;
				case 3:
					ModifyPasswordThread modifyPwdT = new ModifyPasswordThread();
					modifyPwdT.settListener(this);
					modifyPwdT.setUserPwd(user_pwd.getText().toString());
					// A password change identifies the account by the logged-in user held by the
					// application, not by the mobile number.
					modifyPwdT.setmLoginUser(mApplication.getmLoginUser());
					modifyPwdT.start();
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * After 2000 ms on a timer thread, this closes the dialog if one exists and opens the login
	 * screen whatever the mode.
	 */
	private void exitWait2Second(final InfoCompleteDialog infoD) {
		Timer tExit = new Timer();
		tExit.schedule(new TimerTask() {
			@Override
			public void run() {
				if (infoD != null) {
					infoD.dismiss();
				}
				Intent intent = new Intent(RegistEActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}, 2000);
	}

	/**
	 * Maps a server return code to a message dialog. -15 is read per mode: number already
	 * registered, number not registered, or wrong old password. Codes not listed show nothing.
	 */
	private void dealCompleteRegistResult(int rst) {
		switch (rst) {
		case -99:
			CommonUtil.showInfoDialog(this,
					getString(R.string.system_error_msg));
			break;
		case -11:
			CommonUtil.showInfoDialog(this,
					getString(R.string.memberpkid_error_msg));
			break;
		case -12:
			CommonUtil.showInfoDialog(this,
					getString(R.string.shop_close_error_msg));
			break;
		case -13:
			CommonUtil.showInfoDialog(this,
					getString(R.string.user_notexist_msg));
			break;
		case -15:
			if (flag == 0) {
				CommonUtil.showInfoDialog(this,
						getString(R.string.mobile_registed_error_msg));
			}
			if (flag == 1) {
				CommonUtil.showInfoDialog(this,
						getString(R.string.mobile_unregist_msg));
			}
			if (flag == 3) {
				CommonUtil.showInfoDialog(this,
						getString(R.string.old_pwd_error_msg));
			}
			break;
		case 0:
			InfoCompleteDialog infoD = null;
			// Modes 1 and 3 share the find-password success text; only registration appends the
			// returned user name.
			if (flag == 0) {
				infoD=CommonUtil.showCompleteInfoDialog(context, getString(R.string.regist_success)+newUserName);
			} else if (flag == 1) {
				infoD=CommonUtil.showCompleteInfoDialog(context, getString(R.string.find_pwd_success));
			} else if (flag == 3) {
				infoD=CommonUtil.showCompleteInfoDialog(context, getString(R.string.find_pwd_success));
			}
			// infoD is null for a flag other than 0, 1 or 3, and exitWait2Second checks for that
			// before dismissing.
			exitWait2Second(infoD);

			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key uses the same routing as the return button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flag == 0
					|| flag == 1) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else if (flag == 3) {
				Intent intent = new Intent(this, MyAccountActivity.class);
				startActivity(intent);
			}
			finish();
		}
		return false;
	}

	@Override
	public void onNetApiStart() {
		// The network callbacks run off the main thread, so they only set fields and post
		// messages; the handler touches the views.
		handler.sendEmptyMessage(COMPLETE_REGIST_START);
	}

	@Override
	public void onNetApiSuccess(String tKey, Object obj) {
		resultCompleteRegist = 0;
		// The success payload is cast to a String; this path is shared by all three thread types.
		newUserName=(String)obj;
		handler.sendEmptyMessage(COMPLETE_REGIST_SUCCESS);
	}

	@Override
	public void onNetApiFail(String tKey, int returnCode) {
		resultCompleteRegist = returnCode;
		handler.sendEmptyMessage(COMPLETE_REGIST_FAIL);
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there. Success and failure both pass the stored code to
	 * dealCompleteRegistResult, which treats 0 as success.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPLETE_REGIST_START:
				if (progressBar.getVisibility() != View.VISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				break;
			case COMPLETE_REGIST_SUCCESS:
				dealCompleteRegistResult(resultCompleteRegist);
				progressBar.setVisibility(View.GONE);
				break;
			case COMPLETE_REGIST_FAIL:
				dealCompleteRegistResult(resultCompleteRegist);
				progressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};
}
