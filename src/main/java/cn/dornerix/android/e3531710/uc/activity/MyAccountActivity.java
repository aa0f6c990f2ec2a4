/*
 * Account screen for the logged-in User held by the Application. It shows the name, nickname,
 * mobile and photo, and it lets the user change the name, nickname or photo, open the mobile or
 * password screens, or log out. Each change starts a NetApiThread subclass with this Activity as
 * listener. The callbacks post messages, keyed by the thread's tKey, that update the shared User
 * and redraw. newUserName, newNickName and newPhoto are saved before a request starts and applied
 * only on its success message. While the progress bar shows, the screen's buttons ignore clicks.
 */
package cn.dornerix.android.e3531710.uc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dornerix.android.e3531710.R;
import cn.dornerix.android.e3531710.uc.netapi.LogoutThread;
import cn.dornerix.android.e3531710.uc.netapi.ModifyMemberInfoThread;
import cn.dornerix.android.e3531710.uc.netapi.ModifyMemberPhotoThread;
import cn.dornerix.android.e3531710.uc.netapi.ModifyMemberUserNameThread;
import cn.dornerix.android.e3531710.uc.netapi.NetApiThread;
import cn.dornerix.android.e3531710.util.CommonUtil;
import cn.dornerix.ebdoor.w.uc.bean.User;

import com.way.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class MyAccountActivity extends Activity implements View.OnClickListener,
		NetApiThread.NetApiThreadListener {
	private Context context;
	private Application mApplication;
	private ProgressBar progressBar;
	private Button return_my_account, btn_modify_photo, btn_modify_user_name,
			btn_modify_nick_name, btn_modify_mobile, btn_modify_pwd, btn_logout;
	private TextView txt_user_name, txt_nick_name, txt_mobile;
	private ImageView user_photo;

	// 修改中的用户名/昵称和头像
	private String newUserName = "";
	private String newNickName = "";
	/**
	 * Raw bytes of the picked image. They are uploaded, then decoded into the User's bitmap on
	 * MODIFY_PHOTO_SUCCESS; the field is null until a photo is picked.
	 */
	private byte[] newPhoto;

	/**
	 * Request code that onActivityResult matches to recognise the image-picker result.
	 */
	private static final int REQUEST_PICK_PHOTO = 1;

	private static final int NET_API_START = 0;
	private static final int MODIFY_USER_NAME_SUCCESS = 1;
	private static final int MODIFY_NICK_NAME_SUCCESS = 2;
	private static final int MODIFY_PHOTO_SUCCESS = 3;
	private static final int LOGOUT_SUCCESS = 4;
	private static final int NET_API_FAIL = 5;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_API_START:
				if (progressBar.getVisibility() != View.VISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				break;
			case MODIFY_USER_NAME_SUCCESS:
				progressBar.setVisibility(View.GONE);
				// The stored User changes only after the server accepts the new name, using the
				// value saved in modifyUserName, so a failed request leaves it as it was.
				if (mApplication.getmLoginUser() != null) {
					mApplication.getmLoginUser().setUserName(newUserName);
				}
				showUserInfo();
				break;
			case MODIFY_NICK_NAME_SUCCESS:
				progressBar.setVisibility(View.GONE);
				if (mApplication.getmLoginUser() != null) {
					mApplication.getmLoginUser().setNickName(newNickName);
				}
				showUserInfo();
				break;
			case MODIFY_PHOTO_SUCCESS:
				progressBar.setVisibility(View.GONE);
				User loginUser = mApplication.getmLoginUser();
				if (loginUser != null) {
					// 服务器返回新的头像地址，头像用上传的图片
					if (msg.obj != null) {
						// Only the photo URI is taken from the returned User; the bitmap is
						// decoded locally from the uploaded bytes.
						loginUser.setPhotoUri(((User) msg.obj).getPhotoUri());
					}
					if (newPhoto != null) {
						loginUser.setPhoto(BitmapFactory.decodeByteArray(
								newPhoto, 0, newPhoto.length));
					}
				}
				showUserInfo();
				break;
			case LOGOUT_SUCCESS:
				progressBar.setVisibility(View.GONE);
				// Clearing the login user makes UCActivity show the login label when it resumes.
				mApplication.setmLoginUser(null);
				goUc();
				break;
			case NET_API_FAIL:
				progressBar.setVisibility(View.GONE);
				// 用户名已被使用
				if (msg.arg1 == -15 && "MODIFY_MEMBER_USER_NAME_THREAD".equals(msg.obj)) {
					CommonUtil.showInfoDialog(context, getString(R.string.uc_user_name_exist_msg));
				} else {
					CommonUtil.showFailInfoDialog(context, msg.arg1);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		context = this;
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets a progress bar that could otherwise stay visible and block every click.
		progressBar.setVisibility(View.GONE);
		// 头像在登录后异步下载，每次显示时刷新
		showUserInfo();
	}

	private void initView() {
		return_my_account = (Button) findViewById(R.id.return_my_account);
		btn_modify_photo = (Button) findViewById(R.id.btn_modify_photo);
		btn_modify_user_name = (Button) findViewById(R.id.btn_modify_user_name);
		btn_modify_nick_name = (Button) findViewById(R.id.btn_modify_nick_name);
		btn_modify_mobile = (Button) findViewById(R.id.btn_modify_mobile);
		btn_modify_pwd = (Button) findViewById(R.id.btn_modify_pwd);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		txt_user_name = (TextView) findViewById(R.id.txt_user_name);
		txt_nick_name = (TextView) findViewById(R.id.txt_nick_name);
		txt_mobile = (TextView) findViewById(R.id.txt_mobile);
		user_photo = (ImageView) findViewById(R.id.user_photo);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_my_account);

		return_my_account.setOnClickListener(this);
		btn_modify_photo.setOnClickListener(this);
		btn_modify_user_name.setOnClickListener(this);
		btn_modify_nick_name.setOnClickListener(this);
		btn_modify_mobile.setOnClickListener(this);
		btn_modify_pwd.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
	}

	private void initData() {
		mApplication = Application.getInstance();
	}

	/**
	 * Does nothing when no user is logged in; a null photo leaves the current image in place.
	 */
	private void showUserInfo() {
		User loginUser = mApplication.getmLoginUser();
		if (loginUser == null) {
			return;
		}
		txt_user_name.setText(loginUser.getUserName());
		txt_nick_name.setText(loginUser.getNickName());
		txt_mobile.setText(loginUser.getMobile());
		if (loginUser.getPhoto() != null) {
			user_photo.setImageBitmap(loginUser.getPhoto());
		}
	}

	public void onClick(View v) {
		// 检查双击
		if (CommonUtil.isFastDoubleClick()) {
			return;
		}
		// The screen's buttons ignore clicks while the progress bar shows a request in progress.
		if (progressBar.getVisibility() == View.VISIBLE) {
			return;
		}
		// May be null: the modify cases then use an empty old value, and logout passes the null
		// user on to its thread.
		User loginUser = mApplication.getmLoginUser();
		switch (v.getId()) {
		case R.id.return_my_account:
			goUc();
			break;
		case R.id.btn_modify_user_name:
			showInputDialog(R.string.uc_modify_user_name,
					loginUser == null ? "" : loginUser.getUserName(), true);
			break;
		case R.id.btn_modify_nick_name:
			showInputDialog(R.string.uc_modify_nick_name,
					loginUser == null ? "" : loginUser.getNickName(), false);
			break;
		case R.id.btn_modify_photo:
			// 选择图片作为新头像
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, REQUEST_PICK_PHOTO);
			break;
		case R.id.btn_modify_mobile:
			// 修改手机号码(完成后RegistA回到我的账户)
			Intent intentMobile = new Intent(this, RegistAActivity.class);
			// flag 2 is sent for the mobile change and flag 3 for the password; this Activity
			// finishes, so it does not stay on the back stack behind the new screen.
			intentMobile.putExtra("flag", 2);
			startActivity(intentMobile);
			finish();
			break;
		case R.id.btn_modify_pwd:
			// 修改密码(完成后RegistE回到登录)
			Intent intentPwd = new Intent(this, RegistEActivity.class);
			intentPwd.putExtra("flag", 3);
			startActivity(intentPwd);
			finish();
			break;
		case R.id.btn_logout:
			LogoutThread logoutT = new LogoutThread();
			logoutT.settListener(this);
			logoutT.setmLoginUser(loginUser);
			logoutT.start();
			break;
		default:
			break;
		}
	}

	/**
	 * 输入新的用户名或昵称
	 */
	private void showInputDialog(int titleId, String oldValue,
			final boolean isUserName) {
		final EditText input = new EditText(this);
		input.setSingleLine(true);
		// A null old value leaves the field empty; otherwise the cursor is placed after the
		// existing text.
		if (oldValue != null) {
			input.setText(oldValue);
			input.setSelection(oldValue.length());
		}
		new AlertDialog.Builder(this)
				.setTitle(titleId)
				.setView(input)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// The value is trimmed, so input of only spaces counts as empty
								// and shows a prompt instead of sending a request.
								String value = input.getText().toString().trim();
								if ("".equals(value)) {
									CommonUtil.showInfoDialog(context,
											getString(R.string.uc_input_null_msg));
									return;
								}
								if (isUserName) {
									modifyUserName(value);
								} else {
									modifyNickName(value);
								}
							}
						}).setNegativeButton(R.string.uc_btn_cancel, null)
				.show();
	}

	private void modifyUserName(String value) {
		// Saved before the request so the success handler can write it into the User.
		newUserName = value;
		ModifyMemberUserNameThread userNameT = new ModifyMemberUserNameThread();
		userNameT.settListener(this);
		userNameT.setmLoginUser(mApplication.getmLoginUser());
		userNameT.setStrName(value);
		userNameT.start();
	}

	private void modifyNickName(String value) {
		newNickName = value;
		ModifyMemberInfoThread infoT = new ModifyMemberInfoThread();
		infoT.settListener(this);
		infoT.setmLoginUser(mApplication.getmLoginUser());
		// The nickname goes through the member-info thread with vKey NickName; its success key
		// MODIFY_MEMBER_INFO_THREAD is handled as a nickname change.
		infoT.setvKey("NickName");
		infoT.setNewValue(value);
		infoT.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, cancelled picks and results that carry no content URI.
		if (requestCode != REQUEST_PICK_PHOTO || resultCode != RESULT_OK
				|| data == null || data.getData() == null) {
			return;
		}
		byte[] bytes = readBytes(data.getData());
		// An unreadable or empty image shows the system error message and starts no upload.
		if (bytes == null || bytes.length == 0) {
			CommonUtil.showInfoDialog(this, getString(R.string.system_error_msg));
			return;
		}
		newPhoto = bytes;
		ModifyMemberPhotoThread photoT = new ModifyMemberPhotoThread();
		photoT.settListener(this);
		photoT.setmLoginUser(mApplication.getmLoginUser());
		photoT.setBtPhoto(bytes);
		photoT.start();
	}

	/**
	 * 读取所选图片的内容
	 */
	private byte[] readBytes(Uri uri) {
		// Reads the whole stream into memory in 4096-byte chunks. It returns null if the resolver
		// gives no stream or the read throws, and the finally block closes any opened stream.
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 回到用户中心
	 */
	private void goUc() {
		Intent intent = new Intent(this, UCActivity.class);
		// CLEAR_TOP together with SINGLE_TOP brings back an existing UCActivity and removes the
		// screens above it, instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onNetApiStart() {
		handler.sendEmptyMessage(NET_API_START);
	}

	@Override
	public void onNetApiSuccess(String tKey, Object obj) {
		// Dispatches on the thread's tKey; a key not listed here posts no message.
		if ("MODIFY_MEMBER_USER_NAME_THREAD".equals(tKey)) {
			handler.sendEmptyMessage(MODIFY_USER_NAME_SUCCESS);
		} else if ("MODIFY_MEMBER_INFO_THREAD".equals(tKey)) {
			handler.sendEmptyMessage(MODIFY_NICK_NAME_SUCCESS);
		} else if ("MODIFY_MEMBER_PHOTO_THREAD".equals(tKey)) {
			handler.obtainMessage(MODIFY_PHOTO_SUCCESS, obj).sendToTarget();
		} else if ("LOGOUT_THREAD".equals(tKey)) {
			handler.sendEmptyMessage(LOGOUT_SUCCESS);
		}
	}

	@Override
	public void onNetApiFail(String tKey, int returnCode) {
		// tKey travels in obj so the failure branch can tell a user-name conflict from other
		// errors.
		handler.obtainMessage(NET_API_FAIL, returnCode, 0, tKey).sendToTarget();
	}
}
