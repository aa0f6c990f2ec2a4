/*
 * Exercises the user centre through Robolectric: the UCActivity menu and favourite lists,
 * LoginActivity, the MyAccountActivity edits, the mobile and password-change modes of the
 * registration screens, and the RulesViewActivity pages and update check. Login state lives in the
 * Application singleton, so reset clears its user and isGoHome before each test, and tests that
 * need a logged-in member put member() there first. Screens are started with a "flag" extra, and
 * assertStarted takes the next started intent off the queue to check its class and flag together.
 * Server-side effects are confirmed through the server's recorded parameters or by reading data
 * back with NetworkTool.
 */
package cn.dornerix.android.e3531710.uc.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;
import cn.dornerix.android.e3531710.AppTestBase;
import cn.dornerix.android.e3531710.R;
import cn.dornerix.android.e3531710.uc.netapi.AddFavoriteThread;
import cn.dornerix.android.e3531710.uc.netapi.NetApiThread;
import cn.dornerix.android.e3531710.util.NetworkTool;
import cn.dornerix.android.e3531710.util.XmlUtil;
import cn.dornerix.ebdoor.w.uc.bean.User;
import com.way.app.Application;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserCentreTest extends AppTestBase {
	/**
	 * IMEI is the phone the favourites are stored against; PAGES is the base address
	 * RulesViewActivity loads its pages from.
	 */
	private static final String IMEI = "860000000000001", PAGES = "http://shop.vendor.example/";
	private Application app;

	@Before
	public void reset() {
		// The Application instance outlives each test, so a logged-in user or a pending go-home
		// flag would otherwise carry into the next test.
		app = Application.getInstance();
		app.setmLoginUser(null);
		app.isGoHome = false;
	}

	/** The member as LoginThread builds it, photo aside. */
	private static User member() {
		// Name and password match an account the server accepts, so screens that send them to the
		// server succeed.
		User u = new User();
		u.setUserPKId("12");
		u.setUserName("member01");
		u.setUserPwd("123456");
		u.setNickName("上海");
		u.setMobile("13800000001");
		u.setPhotoUri("http://api.members.example/Photo/12.png");
		u.setUserType(2);
		return u;
	}

	private static <T extends Activity> T start(Class<T> type, Intent extras) {
		return Robolectric.buildActivity(type, extras).setup().get();
	}

	private static <T extends Activity> T start(Class<T> type) {
		// -1 matches the default that assertStarted reads when no flag was set.
		return start(type, flag(-1));
	}

	private static Intent flag(int flag) {
		return new Intent().putExtra("flag", flag);
	}

	/**
	 * Unlike a user's click, this does not check that the view is enabled and does not wait
	 * afterwards.
	 */
	private static void click(Activity a, int id) {
		later();
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The next started activity: its type and flag (-1: none). */
	private static void assertStarted(Activity a, Class<?> type, int flag) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Class and flag are joined so a single assert checks both; MyAccountActivity with no flag
		// compares as its class name followed by "-1".
		assertEquals(type.getName() + flag, i.getComponent().getClassName() + i.getIntExtra("flag", -1));
	}

	private static String alertMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null when no message dialog has been shown yet.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private String str(int id) {
		return app.getString(id);
	}

	private void addFavorite(User user, String imei, String type, String id) throws Exception {
		// The result starts at 1 so that, if neither callback runs, the final assertion fails.
		int[] code = {1};
		AddFavoriteThread t = new AddFavoriteThread();
		t.settListener(new NetApiThread.NetApiThreadListener() {
			public void onNetApiStart() {}
			public void onNetApiSuccess(String key, Object obj) { code[0] = 0; }
			public void onNetApiFail(String key, int rc) { code[0] = rc; }
		});
		t.setmLoginUser(user);
		t.setMpIMEI(imei);
		t.setObjectType(type);
		t.setObjectId(id);
		t.start();
		// Joining waits for the thread to finish, so the callbacks have set the result before it
		// is checked.
		t.join();
		assertEquals(0, code[0]);
	}

	/** The favourite lines, or "empty" for the empty text. */
	private static String favorites(UCActivity a) {
		ListView list = a.findViewById(R.id.favorite_list);
		// The text starts with "empty" when the empty view is shown, then each shown list item
		// followed by ';', for example "News 5;".
		StringBuilder s = new StringBuilder(a.findViewById(R.id.favorite_empty).isShown() ? "empty" : "");
		for (int i = 0; list.isShown() && i < list.getAdapter().getCount(); i++) {
			s.append(list.getAdapter().getItem(i)).append(';');
		}
		return s.toString();
	}

	@Test
	public void userCentreOpensAccountAndInfoPagesAndGoesHome() {
		// The controller is kept so the screen can be paused and resumed after logging in.
		var c = Robolectric.buildActivity(UCActivity.class).setup();
		UCActivity a = c.get();
		assertEquals(str(R.string.uc_login), text(a, R.id.btn_account));
		click(a, R.id.btn_account);
		assertStarted(a, LoginActivity.class, -1);
		app.setmLoginUser(member());
		// Resuming refreshes the account button, which now reads as the member's account.
		c.pause().resume();
		assertEquals(str(R.string.uc_my_account), text(a, R.id.btn_account));
		click(a, R.id.btn_account);
		assertStarted(a, MyAccountActivity.class, -1);
		// Each pair is a button and the RulesViewActivity mode it should open.
		int[][] pages = {{R.id.btn_welcome, 0}, {R.id.btn_func_introduce, 1}, {R.id.btn_basic_question, 2},
				{R.id.btn_check_update, 4}, {R.id.btn_privacy, 5}};
		for (int[] p : pages) {
			click(a, p[0]);
			assertStarted(a, RulesViewActivity.class, p[1]);
		}
		// Returning home sets the application's go-home flag and finishes the user centre.
		click(a, R.id.return_uc);
		assertTrue(app.isGoHome);
		assertTrue(a.isFinishing());
	}

	@Test
	public void favouritesOfThisPhoneOrUserAreListedAndLongPressDeletes() throws Exception {
		// Two anonymous favourites on this phone, one on another phone and one for the member;
		// logged out, only this phone's anonymous ones are listed.
		addFavorite(null, IMEI, "News", "5");
		addFavorite(null, IMEI, "Product", "88");
		addFavorite(null, "860000000000002", "News", "6");
		addFavorite(member(), IMEI, "News", "7");
		UCActivity a = start(UCActivity.class);
		click(a, R.id.btn_info_favorite);
		waitFor(() -> favorites(a).equals("News 5;"));
		click(a, R.id.btn_product_favorite);
		waitFor(() -> favorites(a).equals("Product 88;"));
		ListView list = a.findViewById(R.id.favorite_list);
		// Long-pressing the first item deletes it; "2" is the key of the Product 88 favourite, the
		// second one added.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		waitFor(() -> favorites(a).equals("empty"));
		assertEquals("2", server.lastParams("/Sns/Favorite/DeleteFavorite.ashx").get("FavoritePKId"));
		// Once the member is logged in, the news list shows the member's favourite instead of the
		// phone's.
		app.setmLoginUser(member());
		click(a, R.id.btn_info_favorite);
		waitFor(() -> favorites(a).equals("News 7;"));
	}

	private LoginActivity login(String name, String pwd) {
		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.user_name, name);
		type(a, R.id.user_pwd, pwd);
		click(a, R.id.btn_login);
		return a;
	}

	@Test
	public void memberLogsInAndGetsAccountWithPhoto() throws Exception {
		LoginActivity a = login("member01", "123456");
		// Login goes through the server, so the test waits for the account screen to be started.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertStarted(a, MyAccountActivity.class, -1);
		assertTrue(a.isFinishing());
		User u = app.getmLoginUser();
		assertEquals(2, u.getUserType());
		assertEquals("member01 上海 13800000001 123456",
				u.getUserName() + " " + u.getNickName() + " " + u.getMobile() + " " + u.getUserPwd());
		// The photo arrives after login, so its width is checked only once it has been loaded.
		waitFor(() -> u.getPhoto() != null);
		assertEquals(16, u.getPhoto().getWidth());
	}

	@Test
	public void staffLogsInAndWrongPasswordIsRefused() {
		LoginActivity staff = login("staff01", "654321");
		waitFor(() -> app.getmLoginUser() != null);
		User u = app.getmLoginUser();
		// The staff account comes back with key 7, user type 1 and its own nickname.
		assertEquals("7 1 店员", u.getUserPKId() + " " + u.getUserType() + " " + u.getNickName());
		assertStarted(staff, MyAccountActivity.class, -1);
		app.setmLoginUser(null);
		// member01 with the staff password is refused: no user is stored and the login screen
		// stays open.
		LoginActivity a = login("member01", "654321");
		waitFor(() -> str(R.string.user_notexist_msg).equals(alertMessage()));
		assertNull(app.getmLoginUser());
		assertFalse(a.isFinishing());
	}

	@Test
	public void loginNeedsBothFieldsAndLinksOpenRegistration() {
		LoginActivity a = start(LoginActivity.class);
		View button = a.findViewById(R.id.btn_login);
		type(a, R.id.user_name, "member01");
		// Login is enabled only while both name and password are non-empty.
		assertFalse(button.isEnabled());
		type(a, R.id.user_pwd, "123456");
		assertTrue(button.isEnabled());
		type(a, R.id.user_name, "");
		assertFalse(button.isEnabled());
		click(a, R.id.link_regist);
		// The register link opens RegistAActivity in mode 0, and the forgotten-password link in
		// mode 1.
		assertStarted(a, RegistAActivity.class, 0);
		click(a, R.id.link_forget_pwd);
		assertStarted(a, RegistAActivity.class, 1);
	}

	private void rename(MyAccountActivity a, int button, String value) {
		click(a, button);
		// The button opens a message dialog whose view is the edit box; the positive button sends
		// the new value.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(value);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void accountShowsUserAndRenamesOnServer() throws Exception {
		app.setmLoginUser(member());
		MyAccountActivity a = start(MyAccountActivity.class);
		assertEquals("member01 上海 13800000001", text(a, R.id.txt_user_name) + " " + text(a, R.id.txt_nick_name)
				+ " " + text(a, R.id.txt_mobile));
		// staff01 is taken, so the change is refused and the shown name stays member01.
		rename(a, R.id.btn_modify_user_name, "staff01");
		waitFor(() -> str(R.string.uc_user_name_exist_msg).equals(alertMessage()));
		assertEquals("member01", text(a, R.id.txt_user_name));
		rename(a, R.id.btn_modify_user_name, "member02");
		waitFor(() -> text(a, R.id.txt_user_name).equals("member02"));
		rename(a, R.id.btn_modify_nick_name, "北京");
		waitFor(() -> text(a, R.id.txt_nick_name).equals("北京"));
		// The member record is fetched straight from the server to confirm that both changes were
		// stored there.
		User stored = XmlUtil.XmlParserGetMember(NetworkTool.getContentStream(
				"http://api.members.example/Crm/Member/GetMemberInformation.ashx?MemberPKId=3531710&UserPKId=12")
				.getInputStream());
		assertEquals("member02 北京", stored.getUserName() + " " + stored.getNickName());
	}

	@Test
	public void accountPhotoIsPickedUploadedAndShown() throws Exception {
		app.setmLoginUser(member());
		MyAccountActivity a = start(MyAccountActivity.class);
		click(a, R.id.btn_modify_photo);
		// Changing the photo asks the system for any image through a content pick for a result.
		var pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		File file = File.createTempFile("picked", ".png");
		file.deleteOnExit();
		byte[] png = Files.readAllBytes(Paths.get("stubs/server/data/photo.png"));
		png = Arrays.copyOf(png, png.length + 6);   // trailing bytes: a new file, same picture
		Files.write(file.toPath(), png);
		// The picked file is handed back as if the picker had returned it.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ImageView photo = a.findViewById(R.id.user_photo);
		waitFor(() -> app.getmLoginUser().getPhoto() != null);
		// The stored photo and the shown one are the same bitmap object.
		assertSame(app.getmLoginUser().getPhoto(), ((BitmapDrawable) photo.getDrawable()).getBitmap());
		// The bytes at the user's new photo address equal the picked file, trailing bytes
		// included, which shows that the upload sent them.
		assertArrayEquals(png, NetworkTool.getContentStream(app.getmLoginUser().getPhotoUri()).getInputStream().readAllBytes());
	}

	@Test
	public void accountOpensMobileAndPasswordChangeAndLogsOut() {
		app.setmLoginUser(member());
		MyAccountActivity a = start(MyAccountActivity.class);
		click(a, R.id.btn_modify_mobile);
		// Changing the mobile opens RegistAActivity in mode 2 and changing the password opens
		// RegistEActivity in mode 3.
		assertStarted(a, RegistAActivity.class, 2);
		MyAccountActivity b = start(MyAccountActivity.class);
		click(b, R.id.btn_modify_pwd);
		assertStarted(b, RegistEActivity.class, 3);
		MyAccountActivity c = start(MyAccountActivity.class);
		click(c, R.id.btn_logout);
		// Logout clears the user only after the server call, so the test waits for it.
		waitFor(() -> app.getmLoginUser() == null);
		assertStarted(c, UCActivity.class, -1);
		assertEquals("12", server.lastParams("/Crm/User/Logout.ashx").get("UserPKId"));
		assertTrue(c.isFinishing());
	}

	@Test
	public void mobileChangeRefusesATakenMobileAndStoresANewOne() {
		app.setmLoginUser(member());
		RegistAActivity a = start(RegistAActivity.class, flag(2));
		// The member's own current mobile counts as taken.
		type(a, R.id.mobile, "13800000001");
		click(a, R.id.regist_next);
		waitFor(() -> str(R.string.mobile_registed_error_msg).equals(alertMessage()));
		type(a, R.id.mobile, "13911112222");
		click(a, R.id.regist_next);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// peek keeps the intent, which assertStarted then takes off the queue, so it can still
		// start the code screen.
		Intent toCode = shadowOf(a).peekNextStartedActivity();
		assertStarted(a, RegistCActivity.class, 2);
		// The mobile is not changed until the SMS code has been confirmed.
		assertNull(server.lastParams("/Crm/Member/ModifyMemberMobile.ashx"));
		RegistCActivity c = start(RegistCActivity.class, toCode);
		type(c, R.id.auth_code, server.authCode("13911112222"));
		click(c, R.id.regist_next);
		waitFor(c::isFinishing);
		assertStarted(c, MyAccountActivity.class, -1);
		assertEquals("13911112222", server.lastParams("/Crm/Member/ModifyMemberMobile.ashx").get("NewMobile"));
		assertEquals("13911112222", app.getmLoginUser().getMobile());
	}

	@Test
	public void passwordChangeChecksTheOldPassword() {
		User u = member();
		// The old password checked is the one stored on the logged-in user: "000000" is refused
		// and "123456" then passes.
		u.setUserPwd("000000");
		app.setmLoginUser(u);
		RegistEActivity a = start(RegistEActivity.class, flag(3));
		type(a, R.id.user_pwd, "abcdef");
		type(a, R.id.user_pwd_again, "abcdef");
		click(a, R.id.regist_finish);
		waitFor(() -> str(R.string.old_pwd_error_msg).equals(alertMessage()));
		u.setUserPwd("123456");
		click(a, R.id.regist_finish);
		// The completion dialog appears before the screen finishes and opens login.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof InfoCompleteDialog);
		assertEquals("abcdef", server.lastParams("/Crm/User/ModifyUserPWD.ashx").get("NewUserPWD"));
		waitFor(a::isFinishing);
		assertStarted(a, LoginActivity.class, -1);
	}

	private static String url(RulesViewActivity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview_rules)).getLastLoadedUrl();
	}

	@Test
	public void rulesViewShowsEachPageAndGoesToUserCentre() {
		String privacy = PAGES + "htm/AppPrivacy.htm", rules = str(R.string.msg_link_rules), url = "http://shop.example/a.aspx";
		// Each row is the intent, the expected loaded address and the title: mode 3 adds its "key"
		// to the query, modes 5 and 7 both show the privacy page, and mode 6 takes its address and
		// title from extras.
		Object[][] pages = {{flag(1), PAGES + "htm/AppFunction.htm", str(R.string.title_func_introduce)},
				{flag(2), PAGES + "htm/AppQuestion.htm", str(R.string.title_basic_question)},
				{flag(3).putExtra("key", "K9"), PAGES + "sysInfo.aspx?key=K9", str(R.string.title_sys_info)},
				{flag(5), privacy, rules}, {flag(7), privacy, rules},
				{flag(6).putExtra("url", url).putExtra("title", "活动"), url, "活动"}};
		// The last screen opened is kept to test its user-centre button.
		RulesViewActivity a = null;
		for (Object[] p : pages) {
			a = start(RulesViewActivity.class, (Intent) p[0]);
			assertEquals(p[1] + " " + p[2], url(a) + " " + text(a, R.id.title_veiw_rules));
		}
		click(a, R.id.btn_uc);
		assertStarted(a, UCActivity.class, -1);
		assertTrue(a.isFinishing());
	}

	@Test
	public void checkUpdateShowsNewVersionAndInstallsItsApk() throws Exception {
		RulesViewActivity a = start(RulesViewActivity.class, flag(4));
		// The update check fills in the server's version, then shows the new-version text and the
		// upgrade button.
		waitFor(() -> text(a, R.id.version_code).equals("V2.0"));
		assertEquals(str(R.string.msg_new_version), text(a, R.id.msg_version));
		assertEquals(View.VISIBLE, a.findViewById(R.id.version_upgrade).getVisibility());
		click(a, R.id.version_upgrade);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded package is saved under external storage, and the install intent opens
		// that file.
		File apk = new File(Environment.getExternalStorageDirectory(), "vendor/com.vendor.android.3531710.apk");
		assertEquals(Uri.fromFile(apk), install.getData());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/app.apk")), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void rulesViewOfflineToasts() {
		// No active network: the page is not loaded, and a network-error toast is shown instead.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		RulesViewActivity a = start(RulesViewActivity.class, flag(1));
		assertNull(url(a));
		assertEquals(str(R.string.dialog_net_error_msg), ShadowToast.getTextOfLatestToast());
	}
}
