/*
 * Drives the registration and forgotten-password screens through Robolectric, from typing a mobile
 * on RegistAActivity through the SMS code on RegistCActivity and the passwords on RegistEActivity
 * to logging in. Each step waits for the intent the screen starts, checks its extras ("flag",
 * "mobile", "authCode"), then starts the next screen from that same intent, so data passes between
 * screens only through those extras. Requests are checked through the server's recorded parameters
 * and issued codes. The codeScreen field holds any RegistCActivity a test opens so that its timer
 * can be stopped in cleanUp, and location.city is cleared there after the test that sets it.
 */
package cn.dornerix.android.e3531710.uc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.dornerix.android.e3531710.AppTestBase;
import cn.dornerix.android.e3531710.R;

import com.way.app.Application;

import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class RegistTest extends AppTestBase {
	private static final String NEW_MOBILE = "13912345678";
	private static final String MEMBER_MOBILE = "13800000001";
	private static final String CHECK_VALID = "/Crm/User/CheckMobileValid.ashx";
	private RegistCActivity codeScreen;

	@After
	public void cleanUp() {
		// The first test sets this system property for the nickname; clearing it keeps it from
		// reaching later tests in the same JVM.
		System.clearProperty("location.city");
		// Only tests that open the code screen set codeScreen; its timer is cancelled so it does
		// not keep running after the test.
		if (codeScreen != null) {
			codeScreen.timer.cancel();
		}
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views are ready to type
	 * into.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The "flag" extra picks the screen's mode; in these tests 0 registers a new member and 1
	 * recovers a forgotten password.
	 */
	private static <T extends Activity> T startFlag(Class<T> type, int flag) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("flag", flag));
	}

	/** Waits until the screen starts another, which must be of that type. */
	private static Intent started(Activity from, Class<?> type) {
		// peek leaves the intent queued, and get then takes it off, so a second call waits for the
		// screen after this one.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks as a user would: only an enabled view, and not as a double click. */
	private static void click(Activity a, int id) {
		// performClick runs the listener even on a disabled view, so the enabled check keeps the
		// test from pressing what a user could not.
		assertTrue(a.findViewById(id).isEnabled());
		later();
		a.findViewById(id).performClick();
		later();
	}

	/** Clicks, and returns the message of the message dialog that answers. */
	private String clickForAlert(Activity a, int id) {
		// Holding the previous dialog lets the wait tell a new answer apart from one left over
		// from an earlier click.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(a, id);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String completeMessage() {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof InfoCompleteDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's message is read as the first child of its content view.
		ViewGroup content = dialog.findViewById(android.R.id.content);
		return ((TextView) content.getChildAt(0)).getText().toString();
	}

	/** RegistA with the mobile typed and, for registering, the privacy box ticked. */
	private static RegistAActivity mobileScreen(int flag, String mobile) {
		RegistAActivity a = startFlag(RegistAActivity.class, flag);
		type(a, R.id.mobile, mobile);
		((CheckBox) a.findViewById(R.id.chk_read_contract)).setChecked(true);
		return a;
	}

	private static void typePasswords(Activity e, String pwd, String again) {
		type(e, R.id.user_pwd, pwd);
		type(e, R.id.user_pwd_again, again);
	}

	private static void logIn(LoginActivity login, String name, String pwd) {
		type(login, R.id.user_name, name);
		type(login, R.id.user_pwd, pwd);
		click(login, R.id.btn_login);
	}

	@Test
	public void registerGivesANameWithTheCityAsNicknameThatLogsIn() {
		System.setProperty("location.city", "杭州");
		RegistAActivity a = startFlag(RegistAActivity.class, 0);
		View ok = a.findViewById(R.id.chk_ok), next = a.findViewById(R.id.regist_next);
		CheckBox box = a.findViewById(R.id.chk_read_contract);
		// Ten digits: the tick stays hidden and Next stays disabled even with the box ticked; the
		// eleven-digit number on the next step enables both.
		type(a, R.id.mobile, "1391234567");
		box.setChecked(true);
		assertEquals(View.GONE, ok.getVisibility());
		assertFalse(next.isEnabled());
		type(a, R.id.mobile, NEW_MOBILE);
		assertEquals(View.VISIBLE, ok.getVisibility());
		assertTrue(next.isEnabled());
		// Unticking the privacy box disables Next again, whatever the mobile.
		box.setChecked(false);
		assertFalse(next.isEnabled());
		click(a, R.id.link_rules);
		// The rules link opens the privacy page in mode 7.
		assertEquals(7, started(a, RulesViewActivity.class).getIntExtra("flag", -1));
		box.setChecked(true);
		click(a, R.id.regist_next);
		Intent toE = started(a, RegistEActivity.class);
		assertEquals(0, toE.getIntExtra("flag", -1));
		assertEquals(NEW_MOBILE, toE.getStringExtra("mobile"));
		// The code travels as an int extra while the server reports it as a string, so the int is
		// compared in its decimal form.
		assertEquals(server.authCode(NEW_MOBILE), String.valueOf(toE.getIntExtra("authCode", -1)));
		assertEquals(NEW_MOBILE, server.lastParams("/Crm/User/CheckMobileUnique.ashx").get("Mobile"));

		RegistEActivity e = start(RegistEActivity.class, toE);
		typePasswords(e, "abc12", "abc12");
		// Five characters are refused and six ("abc123") accepted, so six is the shortest password
		// allowed.
		assertEquals(e.getString(R.string.pwd_length_check_msg), clickForAlert(e, R.id.regist_finish));
		typePasswords(e, "abc123", "abc124");
		assertEquals(e.getString(R.string.pwd_inequal_msg), clickForAlert(e, R.id.regist_finish));
		// Neither refused attempt reached the register request.
		assertNull(server.lastParams("/Crm/User/RegisterMember.ashx"));
		type(e, R.id.user_pwd_again, "abc123");
		click(e, R.id.regist_finish);
		String shown = completeMessage(), success = e.getString(R.string.regist_success);
		// The dialog shows the success text followed by the generated user name, so the name must
		// be non-empty.
		assertTrue(shown, shown.startsWith(success) && shown.length() > success.length());
		assertEquals("杭州", server.lastParams("/Crm/User/RegisterMember.ashx").get("NickName"));

		LoginActivity login = start(LoginActivity.class, started(e, LoginActivity.class));
		// The generated name is what follows the success text; for a shown text "OKu123" with
		// success text "OK", the name is "u123".
		logIn(login, shown.substring(success.length()), "abc123");
		started(login, MyAccountActivity.class);
		assertEquals(NEW_MOBILE, Application.getInstance().getmLoginUser().getMobile());
		assertEquals("杭州", Application.getInstance().getmLoginUser().getNickName());
	}

	@Test
	public void aTakenMobileCannotRegisterNorAnUnknownOneRecover() {
		// MEMBER_MOBILE already belongs to a member, so registering it is refused; a new mobile is
		// refused in recovery mode.
		RegistAActivity a = mobileScreen(0, MEMBER_MOBILE);
		assertEquals(a.getString(R.string.mobile_registed_error_msg), clickForAlert(a, R.id.regist_next));
		RegistAActivity f = mobileScreen(1, NEW_MOBILE);
		assertEquals(f.getString(R.string.mobile_unregist_msg), clickForAlert(f, R.id.regist_next));
		// Neither refusal moves on to another screen or sends a code to either mobile.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(shadowOf(f).getNextStartedActivity());
		assertNull(server.authCode(MEMBER_MOBILE));
		assertNull(server.authCode(NEW_MOBILE));
	}

	@Test
	public void forgottenPasswordIsReplacedAfterTheSmsCode() {
		RegistAActivity a = startFlag(RegistAActivity.class, 1);
		type(a, R.id.mobile, MEMBER_MOBILE);
		click(a, R.id.regist_next);
		Intent toC = started(a, RegistCActivity.class);
		assertEquals(1, toC.getIntExtra("flag", -1));
		assertEquals(MEMBER_MOBILE, toC.getStringExtra("mobile"));
		int code = toC.getIntExtra("authCode", -1);
		assertEquals(server.authCode(MEMBER_MOBILE), String.valueOf(code));
		assertEquals(MEMBER_MOBILE, server.lastParams(CHECK_VALID).get("Mobile"));

		codeScreen = start(RegistCActivity.class, toC);
		// A wrong code one above the real one, wrapping 999999 to 100000 so it keeps six digits;
		// 123456 gives 123457.
		type(codeScreen, R.id.auth_code, String.valueOf(code == 999999 ? 100000 : code + 1));
		assertEquals(a.getString(R.string.authcode_error_msg), clickForAlert(codeScreen, R.id.regist_next));
		type(codeScreen, R.id.auth_code, String.valueOf(code));
		click(codeScreen, R.id.regist_next);
		Intent toE = started(codeScreen, RegistEActivity.class);
		assertEquals(1, toE.getIntExtra("flag", -1));
		assertEquals(MEMBER_MOBILE, toE.getStringExtra("mobile"));

		RegistEActivity e = start(RegistEActivity.class, toE);
		typePasswords(e, "654321x", "654321x");
		click(e, R.id.regist_finish);
		assertEquals(e.getString(R.string.find_pwd_success), completeMessage());
		assertEquals("654321x", server.lastParams("/Crm/User/ModifyMemberForgotPassword.ashx").get("NewUserPWD"));

		LoginActivity login = start(LoginActivity.class, started(e, LoginActivity.class));
		// The member's old password no longer logs in once replaced.
		type(login, R.id.user_name, "member01");
		type(login, R.id.user_pwd, "123456");
		assertEquals(e.getString(R.string.user_notexist_msg), clickForAlert(login, R.id.btn_login));
		logIn(login, "member01", "654321x");
		started(login, MyAccountActivity.class);
		assertEquals(MEMBER_MOBILE, Application.getInstance().getmLoginUser().getMobile());
	}

	@Test
	public void smsCodeExpiresAfterTenMinutesAndCanBeSentAgainAfterTheCountdown() {
		// The code screen is opened directly with a known code 123456, without RegistA.
		Intent toC = new Intent(RuntimeEnvironment.getApplication(), RegistCActivity.class)
				.putExtra("flag", 1).putExtra("mobile", MEMBER_MOBILE).putExtra("authCode", 123456);
		RegistCActivity c = codeScreen = start(RegistCActivity.class, toC);
		Button again = c.findViewById(R.id.btn_get_mms_again);
		// The resend button stays disabled while the countdown runs.
		assertFalse(again.isEnabled());
		// the code's time is new Date(): the real clock, which neither idleFor nor ShadowSystemClock moves
		ReflectionHelpers.setField(c, "authCodeDt", new Date(System.currentTimeMillis() - Duration.ofMinutes(11).toMillis()));
		type(c, R.id.auth_code, "123456");
		assertEquals(c.getString(R.string.authcode_expired_msg), clickForAlert(c, R.id.regist_next));

		// Each poll forces the remaining countdown to zero until the screen re-enables the button,
		// instead of waiting out the real countdown.
		waitFor(() -> {
			if (c.m_nTime > 0) {
				c.m_nTime = 0;
			}
			return again.isEnabled();
		});
		assertEquals(c.getString(R.string.mms_get_again), again.getText().toString());
		click(c, R.id.btn_get_mms_again);
		// A new code exists and the button is disabled again, which means the countdown restarted
		// after resending.
		waitFor(() -> server.authCode(MEMBER_MOBILE) != null && !again.isEnabled());
		// Resending asks for a new code without the mobile-validity request that RegistA makes.
		assertNull(server.lastParams(CHECK_VALID));
		String code = server.authCode(MEMBER_MOBILE);
		type(c, R.id.auth_code, code);
		click(c, R.id.regist_next);
		Intent toE = started(c, RegistEActivity.class);
		// The next screen is given the newly sent code, not the expired 123456.
		assertEquals(code, String.valueOf(toE.getIntExtra("authCode", -1)));
		assertEquals(1, toE.getIntExtra("flag", -1));
	}
}
