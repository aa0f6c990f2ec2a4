/*
 * Drives MainActivity through Robolectric against the server that AppTestBase starts for each
 * test. It checks what the user sees and what is sent: the WebView's last loaded address, started
 * intents, dialogs, toasts and the parameters the server received. Helpers start the screen at
 * three depths: created, first load finished, and upgrade dialog up. They also switch the network
 * off and click with a one-second clock step after each click. Tests cover startup online and
 * offline, the search bar, toolbar, popups, page bar, menu, back key, WebView callbacks and the
 * user centre.
 */
package cn.dornerix.android.e3531710.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.dornerix.android.e3531710.AppTestBase;
import cn.dornerix.android.e3531710.Constants;
import cn.dornerix.android.e3531710.R;
import cn.dornerix.android.e3531710.api.impl.CompanyInfoTemplate;
import cn.dornerix.android.e3531710.model.CompanyInfo;
import cn.dornerix.android.e3531710.uc.activity.InfoCompleteDialog;
import cn.dornerix.android.e3531710.uc.activity.UCActivity;

import com.Zxing.Demo.CaptureActivity;
import com.way.app.Application;
import com.way.weather.ScrollTabMainActivity;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {
	/**
	 * Expected home page; every page address checked below is built from it.
	 */
	private static final String HOME = "http://shop.example/shops/3531710/";
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/**
	 * setup runs create, start and resume, so the screen is live and its startup work has begun.
	 */
	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Waits for the first load to end, whether from the server or from stored info.
	 */
	private void startLoaded() {
		start();
		waitFor(() -> !activity.isFirst);
	}

	/** Online the version check also answers: its toast and upgrade dialog come before the test goes on. */
	private void startOnline() {
		startLoaded();
		// From here on, the latest dialog is the upgrade dialog until a test opens another.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopupDialogUpgrade);
	}

	private void setOffline() {
		ConnectivityManager cm = (ConnectivityManager) Application.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, NetUtil.isNetworkConnected returns false.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// later() moves the clock past the 500 ms window of isFastDoubleClick, so the next click
		// is handled and not taken as a double click.
		later();
	}

	private void clickIn(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		later();
	}

	private String url() {
		// The shadow records the last address passed to load, not where a page went by itself.
		return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	private Intent nextStarted() {
		// Takes the next recorded start and removes it, so each call sees a different intent, and
		// null once none remain.
		return shadowOf(activity).getNextStartedActivity();
	}

	private String str(int id) {
		return activity.getString(id);
	}

	private static String alertMessage() {
		// Message of the newest AlertDialog; this throws if none has been shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String completeMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails unless the newest dialog is an InfoCompleteDialog. Its message is read from the
		// first child of the content view.
		assertTrue(dialog instanceof InfoCompleteDialog);
		ViewGroup content = dialog.findViewById(android.R.id.content);
		return ((TextView) content.getChildAt(0)).getText().toString();
	}

	private void showSnsMenu(int range) throws Exception {
		// Fetches the object the activity registered for the page as ebdoorSns and calls
		// ShowSnsMenu on it as a page script would.
		Object bridge = shadowOf((WebView) activity.findViewById(R.id.web_view)).getJavascriptInterface("ebdoorSns");
		Method method = bridge.getClass().getMethod("ShowSnsMenu", int.class, String.class, String.class, String.class);
		// from Android 4.2 on only the annotated method reaches the page, and nothing else of the object
		assertTrue(method.isAnnotationPresent(JavascriptInterface.class));
		assertTrue(activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1);
		// Lets the reflective call through even if the object's class is not public.
		method.setAccessible(true);
		// Arguments are the range, an object type, an object id and a share text; the favourite,
		// praise and share checks below expect these same values.
		method.invoke(bridge, range, "Product", "88", "看看这个产品");
		later();
	}

	/**
	 * Online start: company info comes from the server and is stored locally under member id
	 * 3531710. The machine code is reported, and the hotline button is enabled.
	 */
	@Test
	public void startOnlineLoadsCompanyInfoAndHomePage() {
		startOnline();
		assertEquals(HOME, url());
		assertEquals("4008001234", activity.getCompanyInfo().getTel400());
		// Reading back from storage shows that the reply was saved, not only shown.
		CompanyInfo stored = new CompanyInfoTemplate(activity).queryByMemberPkId("3531710");
		assertEquals("13900000000", stored.getLinkMobilePhone());
		assertNotNull(server.lastParams("/UpdateMachineInfo.do").get("machineCode"));
		assertTrue(activity.findViewById(R.id.btn_tel400).isEnabled());
	}

	/**
	 * Offline start uses stored info, and a hotline stored with spaces leaves the hotline button
	 * disabled.
	 */
	@Test
	public void startOfflineReadsStoredInfoAndDisablesSpacedHotline() {
		CompanyInfo info = new CompanyInfo();
		info.setMemberPKId("3531710");
		info.setTel400("400 800 1234");
		info.setCompanyAdv("离线广告");
		new CompanyInfoTemplate(Application.getInstance()).saveCompanyInfo(info);
		setOffline();
		startLoaded();
		assertEquals("离线广告", activity.getCompanyInfo().getCompanyAdv());
		assertFalse(activity.findViewById(R.id.btn_tel400).isEnabled());
		assertEquals(HOME, url());
		// No company info request reaches the server while offline.
		assertNull(server.lastParams("/Api/GetCompanyInfo.ashx"));
	}

	/**
	 * With no network and nothing stored, the reload prompt appears, and its negative button
	 * finishes the screen.
	 */
	@Test
	public void startOfflineWithNothingStoredOffersReload() {
		setOffline();
		start();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(str(R.string.dialog_reload_msg), alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		later();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void expiredServiceEndsTheAppAndNewVersionOffersUpgrade() throws Exception {
		// exitCalls is shared by all tests, so the count from before this test is kept and only a
		// rise is checked.
		int exits = exitCalls;
		startOnline();
		// The toast is the expired-service message followed by the app name.
		assertEquals(str(R.string.exit_msg2) + str(R.string.app_name), ShadowToast.getTextOfLatestToast());
		Dialog upgrade = ShadowDialog.getLatestDialog();
		assertEquals("修复了已知问题，优化了浏览速度。", ((TextView) upgrade.findViewById(R.id.content_upgrade)).getText().toString());
		// Confirming closes the dialog and downloads in the background; the install intent only
		// comes once the file is written.
		clickIn(upgrade, R.id.btn_upgrade_ok);
		assertFalse(upgrade.isShowing());
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = Files.readAllBytes(Paths.get(Environment.getExternalStorageDirectory().getAbsolutePath(),
				"appdata", "com.example.android.3531710.apk"));
		// The saved file must match the server's copy byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/app.apk")), apk);
		// The app then asks to exit, which AppTestBase refuses and counts.
		waitFor(() -> exitCalls > exits);
	}

	@Test
	public void searchBarSearchesEachRangeAndGoesBack() {
		startOnline();
		// btn_menua shows the search bar, which is the switcher's second child, and loads a search
		// page for a default term.
		click(R.id.btn_menua);
		ViewSwitcher switcher = activity.findViewById(R.id.switcher);
		assertEquals(1, switcher.getDisplayedChild());
		assertEquals("http://m.baidu.com/s?word=%E7%A4%BA%E4%BE%8B%E5%95%86%E5%9F%8E", url());
		click(R.id.btn_chanel);
		// Choosing the site range renames the range button and loads the shop's product list.
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_site);
		assertEquals(str(R.string.range_site), ((Button) activity.findViewById(R.id.btn_chanel)).getText().toString());
		assertEquals(HOME + "ProductList/-1,1.aspx", url());
		((EditText) activity.findViewById(R.id.edt_search)).setText("手机 壳");
		click(R.id.btn_search);
		// The term is URL-encoded into the path, with the space becoming '+', followed by
		// ",1.aspx".
		assertEquals(HOME + "Search/%E6%89%8B%E6%9C%BA+%E5%A3%B3,1.aspx", url());
		click(R.id.btn_chanel);
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_map);
		// Switching range clears the field, and switching back to the site range restores the term
		// typed for it.
		assertEquals("", ((EditText) activity.findViewById(R.id.edt_search)).getText().toString());
		click(R.id.btn_chanel);
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_site);
		assertEquals("手机 壳", ((EditText) activity.findViewById(R.id.edt_search)).getText().toString());
		// btn_menub hides the bar again and returns to the home page.
		click(R.id.btn_menub);
		assertEquals(0, switcher.getDisplayedChild());
		assertEquals(HOME, url());
	}

	@Test
	public void toolbarOpensPagesCallsAndShares() {
		startOnline();
		click(R.id.btn_sendMsg);
		assertEquals(HOME + "SendMessage.aspx", url());
		click(R.id.btn_home);
		assertEquals(HOME, url());
		click(R.id.btn_tel400);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The hotline from the server is dialled as a tel: URI.
		assertEquals("tel:4008001234", call.getDataString());

		// Two text/plain receivers are registered, so the chooser gets one main intent and one
		// extra, in no fixed order.
		addSendTarget("com.tencent.mm");
		addSendTarget("com.example.mail");
		click(R.id.btn_share);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Intent other = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		// Each intent is found by package because the order is not fixed.
		Intent wx = "com.tencent.mm".equals(first.getComponent().getPackageName()) ? first : other;
		Intent mail = wx == first ? other : first;
		// The special-cased package gets the market page address; the other gets the APK download
		// address.
		assertTrue(wx.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://market.example/Apps/3531710.aspx"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(Constants.APK_DOWNLOAD_URL));

		// a screen made anew (a rotation) keeps its toolbar locked while it has no company info of its own
		new CompanyInfoTemplate(activity).deleteByMemberPkId("3531710");
		setOffline();
		// recreate builds a new activity in the same controller, so the old reference is stale and
		// has to be replaced.
		controller.recreate();
		activity = controller.get();
		click(R.id.btn_tel400);
		// No call starts; the reload prompt shows instead.
		assertNull(nextStarted());
		assertEquals(str(R.string.dialog_reload_msg), alertMessage());
	}

	private void addSendTarget(String packageName) {
		// shareUseFilter reads only the package name and activity name, so this minimal
		// ResolveInfo is enough.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Share";
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// Registered for an equal ACTION_SEND text/plain intent, so queryIntentActivities in
		// shareUseFilter returns it.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, info);
	}

	@Test
	public void contactPopupCallsAndShowsTheWayToTheShop() throws Exception {
		startOnline();
		click(R.id.btn_contact_tel);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup instanceof PopupDialogTel);
		// The hotline entry in the popup is enabled for the server's number.
		assertTrue(popup.findViewById(R.id.btn_tel400_pop).isEnabled());
		clickIn(popup, R.id.btn_mobile);
		// Choosing the mobile entry dials that number and closes the popup.
		assertEquals("tel:13900000000", nextStarted().getDataString());
		assertFalse(popup.isShowing());
		click(R.id.btn_contact_tel);
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_arrival_pop);
		CompanyInfo info = activity.getCompanyInfo();
		// The arrival page takes the address URL-encoded, the coordinates as stored, and an empty
		// company name at the end.
		assertEquals("http://agent.example/baiduMapArrival.do?address="
				+ java.net.URLEncoder.encode(info.getCompanyAdd(), "utf-8") + "&longitude="
				+ info.getCompanyLocationLongitude() + "&latitude=" + info.getCompanyLocationLatitude()
				+ "&companyNm=", url());
	}

	@Test
	public void snsPopupOpensPagesAndScanner() {
		startOnline();
		click(R.id.btn_sns);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.findViewById(R.id.btn_tencent).isEnabled());
		clickIn(popup, R.id.btn_weixin);
		assertEquals(HOME + "WeiXin.aspx", url());
		click(R.id.btn_sns);
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_sina);
		// The second entry loads the address held in the company's SinaWeibo field.
		assertEquals(activity.getCompanyInfo().getSinaWeibo(), url());
		click(R.id.btn_sns);
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_qrcode);
		// The QR entry starts the scanner activity.
		assertEquals(CaptureActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void weatherOpensOnlineAndToastsOffline() {
		startOnline();
		click(R.id.btn_weather);
		Intent weather = nextStarted();
		assertEquals(ScrollTabMainActivity.class.getName(), weather.getComponent().getClassName());
		assertEquals(str(R.string.share_subject_weather).replace("APP_NAME", str(R.string.app_name)),
				weather.getStringExtra("subject"));
		setOffline();
		click(R.id.btn_weather);
		assertNull(nextStarted());
		assertEquals(str(R.string.dialog_net_error_msg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageBarShowsTheButtonsItsRangeNames() throws Exception {
		startOnline();
		showSnsMenu(5);
		// 0 is View.VISIBLE, 4 is INVISIBLE and 8 is GONE.
		assertEquals(0, activity.findViewById(R.id.interact).getVisibility());
		// btn_add toggles the button row; the second click hides it again.
		click(R.id.btn_add);
		assertEquals(0, activity.findViewById(R.id.interact_func).getVisibility());
		assertEquals(8, activity.findViewById(R.id.btn_favority_page).getVisibility());
		assertEquals(0, activity.findViewById(R.id.btn_save_page).getVisibility());
		assertEquals(8, activity.findViewById(R.id.btn_comment_page).getVisibility());
		assertEquals(0, activity.findViewById(R.id.btn_share_page).getVisibility());
		click(R.id.btn_add);
		assertEquals(8, activity.findViewById(R.id.interact_func).getVisibility());
		showSnsMenu(0);
		// Range 0 leaves the whole bar INVISIBLE, so it still takes its space.
		assertEquals(4, activity.findViewById(R.id.interact).getVisibility());
	}

	@Test
	public void pageBarCommentsFavouritesPraisesAndShares() throws Exception {
		startOnline();
		// Range 15 makes all four page buttons usable.
		showSnsMenu(15);
		click(R.id.btn_comment_page);
		Dialog comment = ShadowDialog.getLatestDialog();
		clickIn(comment, R.id.btn_comment_ok);
		// An empty comment is refused with an alert before anything is sent.
		assertEquals(str(R.string.null_comment_msg), alertMessage());
		((EditText) comment.findViewById(R.id.edt_comment)).setText("很好用");
		// The counter shows typed characters over 120; the three-character text gives 3/120.
		assertEquals("3/120", ((TextView) comment.findViewById(R.id.txt_cnt)).getText().toString());
		clickIn(comment, R.id.btn_comment_ok);
		// Sending runs in the background; the completion dialog comes with the server's answer.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof InfoCompleteDialog);
		assertEquals(str(R.string.comment_success), completeMessage());
		assertEquals("很好用", server.lastParams("/Sns/Comment/PublishComment.ashx").get("CommentContent"));
		assertFalse(comment.isShowing());

		click(R.id.btn_save_page);
		waitFor(() -> server.lastParams("/Sns/Favorite/AddFavorite.ashx") != null);
		// The earlier comment dialog is still the latest InfoCompleteDialog until this reply
		// arrives, so the wait is on the message text, not on the dialog type.
		waitFor(() -> completeMessage().equals(str(R.string.favorite_success)));
		assertEquals("88", server.lastParams("/Sns/Favorite/AddFavorite.ashx").get("ObjectId"));
		// The favourite carries the device id that AppTestBase gave the phone.
		assertEquals("860000000000001", server.lastParams("/Sns/Favorite/AddFavorite.ashx").get("MpIMEI"));

		// btn_favority_page sends a praise, not a favourite.
		click(R.id.btn_favority_page);
		waitFor(() -> completeMessage().equals(str(R.string.praise_success)));
		assertEquals("Product", server.lastParams("/Sns/Praise/AddPraise.ashx").get("ObjectType"));

		click(R.id.btn_share_page);
		Intent chooser = nextStarted();
		// The page share uses the text given to ShowSnsMenu.
		assertEquals("看看这个产品", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void menuNavigatesAndExits() {
		int exits = exitCalls;
		startOnline();
		// Called directly, onMenuOpened shows PopupMainMenu.
		activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof PopupMainMenu);
		clickIn(menu, R.id.btn_menu_promotion);
		assertEquals(HOME + "RecommendedProduct.aspx", url());
		// Opening again shows the same dialog object, and the menu key closes it.
		activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
		assertTrue(menu.isShowing());
		menu.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertFalse(menu.isShowing());
		activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
		// Exit toasts its message and then asks the process to exit.
		clickIn(menu, R.id.btn_menu_exit);
		assertEquals(str(R.string.exit_msg3) + str(R.string.app_name), ShadowToast.getTextOfLatestToast());
		waitFor(() -> exitCalls > exits);
	}

	@Test
	public void backKeyAsksTwiceBeforeExit() {
		int exits = exitCalls;
		startOnline();
		// The first back press only toasts. The second finishes the screen and exits, which the
		// test base turns into a SecurityException.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(str(R.string.exit_msg1) + str(R.string.app_name), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		try {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		} catch (SecurityException refused) {
			// the test refuses the exit
		}
		assertTrue(activity.isFinishing());
		assertTrue(exitCalls > exits);
	}

	@Test
	public void webViewLinksCallLoadOrDownload() {
		startOnline();
		WebView web = activity.findViewById(R.id.web_view);
		// A tel: link starts a call instead of loading, while an ordinary link loads in the
		// WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086");
		assertEquals("tel:10086", nextStarted().getDataString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HOME + "Product/1.aspx");
		assertEquals(HOME + "Product/1.aspx", url());
		// A download is handed off as a started intent carrying the file address.
		shadowOf(web).getDownloadListener().onDownloadStart("http://shop.example/a.pdf", "", "", "application/pdf", 1);
		assertEquals("http://shop.example/a.pdf", nextStarted().getDataString());
		// A load error shows the network error alert.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", HOME);
		assertEquals(str(R.string.dialog_net_error_msg), alertMessage());

		// a page asking for the location gets it only when the user allows, and only this once
		String[] answer = {"none"};
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(HOME,
				(origin, allow, retain) -> answer[0] = origin + " " + allow + " " + retain);
		// Nothing is answered until the user chooses, and the prompt names the asking origin.
		assertEquals("none", answer[0]);
		assertTrue(alertMessage().contains(HOME));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		later();
		assertEquals(HOME + " true false", answer[0]);
	}

	@Test
	public void userCentreButtonOpensItAndItsHomeReloadsHomePage() {
		startOnline();
		click(R.id.btn_uc);
		assertEquals(UCActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Another page is loaded first so that the reload to home can be seen.
		click(R.id.btn_sendMsg);
		Application.getInstance().isGoHome = true;
		controller.pause().resume();
		assertEquals(HOME, url());
		assertFalse(Application.getInstance().isGoHome);
	}
}
